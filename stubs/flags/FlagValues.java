// Stands in for an outside SDK's flag store: DEFAULT holds the current flag, which can be replaced.
package flags;

import java.util.concurrent.atomic.AtomicReference;

public final class FlagValues {
    public static final AtomicReference<Flag> DEFAULT = new AtomicReference<>(new Flag(0L));

    public record Flag(long value) {
    }
}

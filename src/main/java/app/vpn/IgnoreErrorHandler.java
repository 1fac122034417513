/*
 * Kotlin one-argument function that accepts a Throwable and discards it, returning Unit. The
 * shared instance avoids allocating a new handler for each use.
 */
package app.vpn;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorHandler instance = new IgnoreErrorHandler();

    public IgnoreErrorHandler() {
        super(1);
    }

    @Override
    public final Unit invoke(@NonNull Throwable it) {
        return Unit.INSTANCE;
    }

}

// Stands in for the crypto library's secret-bytes holder: key material kept as its own copy.
package core;

import java.util.Arrays;

public final class Secrets {
    public static byte[] copyOf(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length);
    }
}

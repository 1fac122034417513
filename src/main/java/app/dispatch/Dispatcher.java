/*
 * Declares a call that runs a Supplier and returns its result, which may be null.
 */
package app.dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Dispatcher {
    @Nullable <T> T execute(@NonNull Supplier<T> supplier);

    interface Supplier<T> {
        T compute();
    }
}

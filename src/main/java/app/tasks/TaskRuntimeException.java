/*
 * Unchecked IllegalStateException that always carries a message and a cause.
 */
package app.tasks;

import androidx.annotation.NonNull;

public final class TaskRuntimeException extends IllegalStateException {
    public static final int CODE = 0;


    public TaskRuntimeException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }

}

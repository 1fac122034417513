/*
 * Owns a TaskImpl and completes it from outside, with either a result or an exception. setResult
 * and setException delegate straight to the task. The try variants check and set the complete flag
 * under task.lock, so only the first completion wins, and a later call returns false and leaves
 * the stored value untouched.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@SuppressWarnings("unused")
public final class TaskCompletionSource<TResult> {
    @NonNull
    public final TaskImpl<TResult> task = new TaskImpl<>();


    public final void setException(@NonNull Exception exception) {
        task.setException(exception);
    }

    public final void setResult(@Nullable TResult result) {
        task.setResult(result);
    }

    public final boolean trySetException(@NonNull Exception exception) {
        TaskImpl<TResult> task = this.task;
        // A null exception fails here, before the lock is taken, and leaves the task incomplete.
        Objects.requireNonNull(exception, "Exception must not be null");
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.exception = exception;
        }
        // Listeners are notified outside task.lock. This happens only once, by the call that
        // completed the task.
        task.listeners.flush(task);
        return true;
    }

    public final boolean trySetResult(@Nullable TResult result) {
        TaskImpl<TResult> task = this.task;
        synchronized (task.lock) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.result = result;
        }
        task.listeners.flush(task);
        return true;
    }
}

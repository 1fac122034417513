package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@SuppressWarnings("unused")
public final class TaskCompletionSource<TResult> {
    @NonNull
    public final a0_2<TResult> task = new a0_2<>();


    public final void setException(@NonNull Exception exception) {
        task.q(exception);
    }

    public final void setResult(@Nullable TResult result) {
        task.r(result);
    }

    /**
     * The first completion wins. A later call returns false and leaves the stored outcome
     * unchanged.
     */
    public final boolean trySetException(@NonNull Exception exception) {
        a0_2<TResult> task = this.task;
        Objects.requireNonNull(exception, "Exception must not be null");
        synchronized (task.a) {
            if (task.c) {
                return false;
            }
            task.c = true;
            task.f = exception;
        }
        // Listeners are notified outside task.a. This happens only once, by the call that
        // completed the task.
        task.b.b(task);
        return true;
    }

    public final boolean trySetResult(@Nullable TResult result) {
        a0_2<TResult> task = this.task;
        synchronized (task.a) {
            if (task.c) {
                return false;
            }
            task.c = true;
            task.e = result;
        }
        task.b.b(task);
        return true;
    }
}

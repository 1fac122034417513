package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * Runs the cancel listener on the executor once the task it is queued on is canceled.
 */
public final class CancelNotifier implements QueuedListener {
    /**
     * The listener runs on this executor, not on the thread that canceled the task.
     */
    public final Executor executor;
    public final Object lock = new Object();
    @GuardedBy("lock")
    public CancelListener listener;

    public CancelNotifier(Executor executor, CancelListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onTaskCompleted(@NonNull Task task) {
        // A task that ended with a result or an exception posts nothing.
        if (task.isCanceled()) {
            this.executor.execute(new NotifyRunnable(this));
        }
    }
}

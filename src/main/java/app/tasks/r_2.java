package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * Runs the cancel listener on the executor once the task it is queued on is canceled.
 */
public final class r_2 implements w_2 {
    public final Executor u;
    public final Object v = new Object();
    @GuardedBy("v")
    public c_2 w;

    public r_2(Executor executor, c_2 listener) {
        this.u = executor;
        this.w = listener;
    }

    @Override
    public final void a(@NonNull i_2 task) {
        if (task.isCanceled()) {
            this.u.execute(new NotifyRunnable(this));
        }
    }
}

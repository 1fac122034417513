package app.tasks;

import androidx.annotation.NonNull;

import h6.qs;

import java.util.concurrent.Executor;

public final class ExecutorDispatcher implements w_2 {
    public final Executor executor;
    public final Continuation continuation;
    public final a0_2 task;

    public ExecutorDispatcher(Executor executor, Continuation continuation, a0_2 task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void a(@NonNull i_2 completedTask) {
        // Runs the continuation on the given executor, not on the thread that completed the task.
        this.executor.execute(new qs(this, completedTask, 2));
    }
}

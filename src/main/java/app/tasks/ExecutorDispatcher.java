/*
 * Holds an executor, a continuation and a target TaskImpl. When the watched task completes,
 * onTaskCompleted schedules a ContinueWithRunnable on the executor rather than running it on the
 * calling thread.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class ExecutorDispatcher implements QueuedListener {
    public final Executor executor;
    public final Continuation continuation;
    public final TaskImpl task;

    public ExecutorDispatcher(Executor executor, Continuation continuation, TaskImpl task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void onTaskCompleted(@NonNull Task completedTask) {
        this.executor.execute(new ContinueWithRunnable(this, completedTask));
    }
}

/*
 * Bridges a completed task to a continuation and routes its outcome into a target TaskImpl.
 * onTaskCompleted hands the work to the executor through ContinueWithTaskRunnable. The success,
 * failure and cancel callbacks then forward to the target task as setResult, setException or
 * cancel.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class ContinuationHandler<TResult, TContinuationResult> implements SuccessListener<TContinuationResult>, FailureListener, CancelListener, QueuedListener {
    public final Executor executor;
    public final Continuation continuation;
    public final TaskImpl task;

    public ContinuationHandler(Executor executor, Continuation continuation, TaskImpl task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void onTaskCompleted(@NonNull Task completedTask) {
        this.executor.execute(new ContinueWithTaskRunnable(this, completedTask));
    }

    @Override
    public final void onCanceled() {
        this.task.cancel();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.task.setResult(result);
    }

    @Override
    public final void onFailure(@NonNull Exception ex) {
        this.task.setException(ex);
    }
}

package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Forwards the continuation's success, failure or cancellation to the dependent task.
 */
public final class ContinuationHandler<TResult, TContinuationResult> implements SuccessListener<TContinuationResult>, FailureListener, c_2, w_2 {
    public final Executor executor;
    public final Continuation continuation;
    public final a0_2 task;

    public ContinuationHandler(Executor executor, Continuation continuation, a0_2 task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void a(@NonNull i_2 completedTask) {
        this.executor.execute(new z4.t_2(this, completedTask, 8, null));
    }

    @Override
    public final void b() {
        this.task.s();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.task.r(result);
    }

    @Override
    public final void onFailure(@NonNull Exception ex) {
        this.task.q(ex);
    }
}

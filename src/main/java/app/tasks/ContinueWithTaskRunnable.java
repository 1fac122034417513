/*
 * Runs a continuation that returns a further task, then reports that task's outcome to the handler
 * as canceled, failed or succeeded. A continuation that throws, or returns no task, reaches
 * onFailure directly.
 */
package app.tasks;

/**
 * Runs ContinuationHandler's continuation on the completed task; the handler then follows the
 * task the continuation returns.
 */
public final class ContinueWithTaskRunnable implements Runnable {
    public final ContinuationHandler handler;
    public final Task completedTask;

    public ContinueWithTaskRunnable(ContinuationHandler handler, Task completedTask) {
        this.handler = handler;
        this.completedTask = completedTask;
    }

    @Override
    public final void run() {
        ContinuationHandler handler = this.handler;
        Task next;
        try {
            next = (Task) handler.continuation.resume(this.completedTask);
        } catch (TaskRuntimeException e) {
            handler.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        // A null task has no outcome to follow, so it is reported as a failure.
        if (next == null) {
            handler.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The listener runs once next completes, or at once if it already has; cancellation is
        // checked before the exception.
        next.addListener(task -> {
            if (task.isCanceled()) {
                handler.onCanceled();
            } else if (task.getException() != null) {
                handler.onFailure(task.getException());
            } else {
                handler.onSuccess(task.getResult());
            }
        });
    }
}

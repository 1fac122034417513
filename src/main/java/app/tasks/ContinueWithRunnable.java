package app.tasks;

/**
 * Runs ExecutorDispatcher's continuation on the completed task and completes the dispatcher's
 * task with what it returns or throws; a canceled task cancels it.
 */
public final class ContinueWithRunnable implements Runnable {
    public final ExecutorDispatcher dispatcher;
    public final Task completedTask;

    public ContinueWithRunnable(ExecutorDispatcher dispatcher, Task completedTask) {
        this.dispatcher = dispatcher;
        this.completedTask = completedTask;
    }

    @Override
    public final void run() {
        TaskImpl task = this.dispatcher.task;
        // A canceled source cancels the next task without running the continuation.
        if (this.completedTask.isCanceled()) {
            task.cancel();
            return;
        }
        Object result;
        try {
            result = this.dispatcher.continuation.resume(this.completedTask);
        } catch (TaskRuntimeException e) {
            // The continuation read the result of a failed task: pass on that task's exception.
            task.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            // Any other throw from the continuation fails the next task with that exception.
            task.setException(e);
            return;
        }
        // A null result is stored as it is, since setResult accepts null.
        task.setResult(result);
    }
}

package h6;

import app.tasks.ExecutorDispatcher;
import app.tasks.TaskRuntimeException;
import app.tasks.a0_2;
import app.tasks.i_2;

/**
 * Kind 2: runs ExecutorDispatcher's continuation on the completed task and completes the
 * dispatcher's task with what it returns or throws; a canceled task cancels it.
 */
public final class qs implements Runnable {
    public final ExecutorDispatcher a;
    public final i_2 b;

    public qs(ExecutorDispatcher dispatcher, i_2 task, int kind) {
        this.a = dispatcher;
        this.b = task;
    }

    @Override
    public final void run() {
        a0_2 task = this.a.task;
        if (this.b.isCanceled()) {
            task.s();
            return;
        }
        Object result;
        try {
            result = this.a.continuation.resume(this.b);
        } catch (TaskRuntimeException e) {
            // The continuation read the result of a failed task: pass on that task's exception.
            task.q(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            task.q(e);
            return;
        }
        task.r(result);
    }
}

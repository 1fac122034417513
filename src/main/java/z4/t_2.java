package z4;

import app.tasks.ContinuationHandler;
import app.tasks.TaskRuntimeException;
import app.tasks.i_2;

/**
 * Runs ContinuationHandler's continuation on the completed task; the handler then follows the
 * task the continuation returns. flags and marker come from the generated call and are unused.
 */
public final class t_2 implements Runnable {
    public final ContinuationHandler a;
    public final i_2 b;

    public t_2(ContinuationHandler handler, i_2 task, int flags, Object marker) {
        this.a = handler;
        this.b = task;
    }

    @Override
    public final void run() {
        ContinuationHandler handler = this.a;
        i_2 next;
        try {
            next = (i_2) handler.continuation.resume(this.b);
        } catch (TaskRuntimeException e) {
            handler.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        if (next == null) {
            handler.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        next.addListener(task -> {
            if (task.isCanceled()) {
                handler.b();
            } else if (task.getException() != null) {
                handler.onFailure(task.getException());
            } else {
                handler.onSuccess(task.getResult());
            }
        });
    }
}

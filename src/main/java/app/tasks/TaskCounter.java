/*
 * Tracks the outcomes of a fixed number of tasks and completes one aggregate TaskImpl when all of
 * them have reported. Each callback bumps its own counter under mLock and then calls
 * checkComplete, so the tally and the completion decision happen together. Failure outranks
 * cancellation, and cancellation outranks success.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import javax.annotation.concurrent.GuardedBy;

public final class TaskCounter<T> implements OutcomeListener<T> {
    public final Object mLock = new Object();
    public final int totalCount;
    public final TaskImpl<Object> taskCompletionSource;
    @GuardedBy("mLock")
    public int successCount;
    @GuardedBy("mLock")
    public int failureCount;
    @GuardedBy("mLock")
    public int cancelCount;
    @GuardedBy("mLock")
    public Exception firstException;
    @GuardedBy("mLock")
    public boolean hasCancellation;

    public TaskCounter(int totalCount, TaskImpl<Object> taskCompletionSource) {
        this.totalCount = totalCount;
        this.taskCompletionSource = taskCompletionSource;
    }


    @GuardedBy("mLock")
    public final void checkComplete() {
        // Completes only when the three counts sum exactly to totalCount. With totalCount 3, two
        // successes and one failure sum to 3, and the aggregate fails with "1 out of 3 underlying
        // tasks failed".
        if (this.successCount + this.failureCount + this.cancelCount == this.totalCount) {
            if (firstException != null) {
                TaskImpl<Object> taskCompletionSource = this.taskCompletionSource;
                int numFailures = this.failureCount;
                int count = this.totalCount;
                StringBuilder msg = new StringBuilder(54);
                msg.append(numFailures).append(" out of ").append(count).append(" underlying tasks failed");
                taskCompletionSource.setException(new ExecutionException(msg.toString(), this.firstException));
            } else if (this.hasCancellation) {
                this.taskCompletionSource.cancel();
            } else {
                this.taskCompletionSource.setResult(null);
            }
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.mLock) {
            this.cancelCount++;
            this.hasCancellation = true;
            this.checkComplete();
        }
    }

    @Override
    public final void onSuccess(T result) {
        synchronized (this.mLock) {
            this.successCount++;
            this.checkComplete();
        }
    }

    @Override
    public final void onFailure(@NonNull Exception ex) {
        synchronized (this.mLock) {
            this.failureCount++;
            // Each failure overwrites the stored exception, so the cause passed on comes from the
            // most recent failure.
            this.firstException = ex;
            this.checkComplete();
        }
    }
}

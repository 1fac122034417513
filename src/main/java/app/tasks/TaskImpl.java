/*
 * Holds a task's single outcome under lock and tells queued listeners once it is set. setResult,
 * setException and cancel each mark the task complete under the lock, then flush the queue outside
 * it, so listeners run on the completing thread with the lock not held. addListener queues first
 * and flushes only when already complete, so a listener added while another thread completes the
 * task is still told exactly once.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;

import javax.annotation.concurrent.GuardedBy;

/**
 * The task behind TaskCompletionSource. lock guards its outcome; listeners holds the listeners
 * told once it completes.
 */
public final class TaskImpl<TResult> extends Task<TResult> {
    public final Object lock = new Object();
    public final Listeners listeners = new Listeners();
    @GuardedBy("lock")
    public boolean complete;
    @GuardedBy("lock")
    public boolean canceled;
    @GuardedBy("lock")
    public TResult result;
    @GuardedBy("lock")
    public Exception exception;

    @Override
    public final boolean isCanceled() {
        synchronized (this.lock) {
            return this.canceled;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (this.lock) {
            // Reading before completion throws; a canceled task reports cancellation, never a
            // result.
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (this.exception != null) {
                // The failure is wrapped; the continue-with runnables unwrap its cause again.
                throw new TaskRuntimeException("Task failed", this.exception);
            }
            return this.result;
        }
    }

    @Nullable
    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final void addListener(@NonNull QueuedListener listener) {
        // Queued before the check: if completion lands in between, either that flush or this one
        // delivers the listener, never both, since poll removes it.
        this.listeners.add(listener);
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.flush(this);
    }

    /**
     * Fails the task; unlike TaskCompletionSource.trySetException it throws when already complete.
     */
    public final void setException(@NonNull Exception exception) {
        synchronized (this.lock) {
            // A second outcome throws instead of overwriting, so the first outcome stands.
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.flush(this);
    }

    public final void setResult(@Nullable TResult result) {
        synchronized (this.lock) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
        }
        this.listeners.flush(this);
    }

    /**
     * Cancels the task unless it is already complete.
     */
    public final void cancel() {
        synchronized (this.lock) {
            // A cancel after completion is ignored quietly, unlike a second setResult or
            // setException.
            if (this.complete) {
                return;
            }
            this.complete = true;
            this.canceled = true;
        }
        this.listeners.flush(this);
    }

    /**
     * Queued listeners; flush(task) hands the task to each of them once, in the order they came.
     */
    public static final class Listeners {
        @GuardedBy("this")
        public final ArrayDeque<QueuedListener> queue = new ArrayDeque<>();

        public final synchronized void add(@NonNull QueuedListener listener) {
            this.queue.add(listener);
        }

        /**
         * Each poll takes the Listeners monitor, but the listener is called without it. A listener
         * that adds another during the loop is delivered by this loop or by its own addListener
         * flush.
         */
        public final void flush(@NonNull Task task) {
            QueuedListener listener;
            while ((listener = poll()) != null) {
                listener.onTaskCompleted(task);
            }
        }

        public final synchronized QueuedListener poll() {
            return this.queue.poll();
        }
    }
}

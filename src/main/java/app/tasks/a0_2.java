package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;

import javax.annotation.concurrent.GuardedBy;

/**
 * The task behind TaskCompletionSource. a guards c (complete), d (canceled), e (result) and f
 * (exception); b holds the listeners told once it completes.
 */
public final class a0_2<TResult> extends i_2<TResult> {
    public final Object a = new Object();
    public final Listeners b = new Listeners();
    @GuardedBy("a")
    public boolean c;
    @GuardedBy("a")
    public boolean d;
    @GuardedBy("a")
    public TResult e;
    @GuardedBy("a")
    public Exception f;

    @Override
    public final boolean isCanceled() {
        synchronized (this.a) {
            return this.d;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (this.a) {
            if (!this.c) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.d) {
                throw new CancellationException("Task is already canceled.");
            }
            if (this.f != null) {
                throw new TaskRuntimeException("Task failed", this.f);
            }
            return this.e;
        }
    }

    @Nullable
    @Override
    public final Exception getException() {
        synchronized (this.a) {
            return this.f;
        }
    }

    @Override
    public final void addListener(@NonNull w_2 listener) {
        this.b.a(listener);
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }
        this.b.b(this);
    }

    /**
     * Fails the task; unlike TaskCompletionSource.trySetException it throws when already complete.
     */
    public final void q(@NonNull Exception exception) {
        synchronized (this.a) {
            if (this.c) {
                throw new IllegalStateException("Task is already complete");
            }
            this.c = true;
            this.f = exception;
        }
        this.b.b(this);
    }

    public final void r(@Nullable TResult result) {
        synchronized (this.a) {
            if (this.c) {
                throw new IllegalStateException("Task is already complete");
            }
            this.c = true;
            this.e = result;
        }
        this.b.b(this);
    }

    /**
     * Cancels the task unless it is already complete.
     */
    public final void s() {
        synchronized (this.a) {
            if (this.c) {
                return;
            }
            this.c = true;
            this.d = true;
        }
        this.b.b(this);
    }

    /**
     * Queued listeners; b(task) hands the task to each of them once, in the order they came.
     */
    public static final class Listeners {
        @GuardedBy("this")
        public final ArrayDeque<w_2> queue = new ArrayDeque<>();

        public final synchronized void a(@NonNull w_2 listener) {
            this.queue.add(listener);
        }

        public final void b(@NonNull i_2 task) {
            w_2 listener;
            while ((listener = poll()) != null) {
                listener.a(task);
            }
        }

        public final synchronized w_2 poll() {
            return this.queue.poll();
        }
    }
}

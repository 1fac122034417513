package app.tasks;

public final class NotifyRunnable implements Runnable {

    public final r_2 owner;

    public NotifyRunnable(r_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The listener is read and called under owner.v, so it cannot be swapped while it runs. A
        // null listener makes this a no-op.
        synchronized (this.owner.v) {
            c_2 listener = this.owner.w;
            if (listener != null) {
                listener.b();
            }
            return;
        }
    }
}

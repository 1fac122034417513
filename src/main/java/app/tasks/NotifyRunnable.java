package app.tasks;

public final class NotifyRunnable implements Runnable {

    public final CancelNotifier owner;

    public NotifyRunnable(CancelNotifier owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The listener is read and called under owner.lock, so it cannot be swapped while it
        // runs. A null listener makes this a no-op.
        synchronized (this.owner.lock) {
            CancelListener listener = this.owner.listener;
            if (listener != null) {
                listener.onCanceled();
            }
            return;
        }
    }
}

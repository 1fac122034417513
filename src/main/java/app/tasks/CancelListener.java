package app.tasks;

/**
 * Called only for a canceled task, through CancelNotifier.
 */
public interface CancelListener {
    /**
     * Called when the task is canceled.
     */
    void onCanceled();
}

package app.tasks;

import androidx.annotation.NonNull;

/**
 * Runs on the thread that completes the task, or on the one that adds the listener late.
 */
public interface QueuedListener {
    /**
     * Called once with the task it was queued on, after that task completed.
     */
    void onTaskCompleted(@NonNull Task task);
}

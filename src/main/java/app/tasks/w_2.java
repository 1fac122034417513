package app.tasks;

import androidx.annotation.NonNull;

public interface w_2 {
    /**
     * Called once with the task it was queued on, after that task completed.
     */
    void a(@NonNull i_2 task);
}

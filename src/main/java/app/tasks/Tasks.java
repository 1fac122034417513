package app.tasks;

import androidx.annotation.NonNull;

public final class Tasks {
    /**
     * Both executors are created once at class load and shared across the process.
     */
    @NonNull
    public static final z_2 mainThreadExecutor = new z_2();

    @NonNull
    public static final y_2 backgroundExecutor;

    static {
        backgroundExecutor = new y_2();
    }
}

/*
 * Holds two shared executor instances, created once when the class loads.
 */
package app.tasks;

import androidx.annotation.NonNull;

public final class Tasks {
    @NonNull
    public static final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    @NonNull
    public static final BackgroundExecutor backgroundExecutor;

    static {
        backgroundExecutor = new BackgroundExecutor();
    }
}

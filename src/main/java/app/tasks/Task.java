package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A task that completes once with a result, an exception or a cancellation.
 */
public abstract class Task<TResult> {

    /**
     * True only for a task that ended by cancellation, and false while it runs.
     */
    public abstract boolean isCanceled();

    /**
     * Throws TaskRuntimeException carrying the task's exception when the task failed.
     */
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();

    /**
     * Tells the listener once the task completes, at once when it already has.
     */
    public abstract void addListener(@NonNull QueuedListener listener);
}

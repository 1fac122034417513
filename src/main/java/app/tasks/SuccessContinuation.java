/*
 * Turns a possibly null result into a new non-null Task to chain.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SuccessContinuation<TResult, TContinuationResult> {
    @NonNull
    Task<TContinuationResult> continueWithTask(@Nullable TResult result);
}

/*
 * Maps a finished Task to a new result and may throw.
 */
package app.tasks;

import androidx.annotation.NonNull;

public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult resume(@NonNull Task<TResult> task) throws Exception;
}

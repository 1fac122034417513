package app.tasks;

import androidx.annotation.NonNull;

public interface Continuation<TResult, TContinuationResult> {

    /**
     * May throw. The caller decides how a thrown exception is surfaced.
     */
    TContinuationResult resume(@NonNull i_2<TResult> task) throws Exception;
}

/*
 * Callback that receives the non-null exception of a failed operation.
 */
package app.tasks;

import androidx.annotation.NonNull;

public interface FailureListener {
    void onFailure(@NonNull Exception exception);
}

/*
 * Callback interface whose single method receives a Task on completion.
 */
package app.tasks;

import androidx.annotation.NonNull;

public interface CompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}

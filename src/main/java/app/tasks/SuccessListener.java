/*
 * Callback that receives the result value of a successful operation.
 */
package app.tasks;

public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}

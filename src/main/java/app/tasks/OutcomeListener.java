/*
 * Combines the success, failure and cancel callbacks in one listener.
 */
package app.tasks;

public interface OutcomeListener<TResult> extends SuccessListener<TResult>, FailureListener, CancelListener {
}

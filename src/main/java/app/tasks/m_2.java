package app.tasks;

public interface m_2<TResult> extends SuccessListener<TResult>, FailureListener, c_2 {
}

package app.tasks;

public interface c_2 {
    /**
     * Called when the task is canceled.
     */
    void b();
}

/*
 * Passes each command to one single-thread executor, so commands run one at a time in the order
 * given.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs commands one after another on a background thread.
 */
public final class BackgroundExecutor implements Executor {
    public final ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    public final void execute(@NonNull Runnable command) {
        this.service.execute(command);
    }
}

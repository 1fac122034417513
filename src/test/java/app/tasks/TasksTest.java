package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/**
 * Drives the task classes without Android: TaskCompletionSource and TaskImpl results, listeners
 * that map, chain or report cancellation on a given Executor, and TaskCounter, which completes one
 * task once a set number of others have reported. The executor only queues runnables, so a test
 * can check that nothing has run until runQueued executes them in order.
 */
public class TasksTest {
    private final List<Runnable> queued = new ArrayList<>();
    private final Executor executor = queued::add;

    private void runQueued() {
        // The size is read on every pass, so runnables queued while others run also execute before
        // the list is cleared.
        for (int i = 0; i < queued.size(); i++) {
            queued.get(i).run();
        }
        queued.clear();
    }

    @Test
    public void firstCompletionWins() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<Task> told = new ArrayList<>();
        source.task.addListener(told::add);
        // The first set wins; later attempts return false and leave the result and exception as
        // they were, and the listener is told once.
        assertTrue(source.trySetResult("a"));
        assertFalse(source.trySetException(new Exception()));
        assertFalse(source.trySetResult("b"));
        assertEquals("a", source.task.getResult());
        assertNull(source.task.getException());
        assertEquals(1, told.size());
    }

    @Test
    public void listenersAndContinuationsRunOnTheGivenExecutor() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        TaskCompletionSource<String> inner = new TaskCompletionSource<>();
        TaskImpl<Object> mapped = new TaskImpl<>(), chained = new TaskImpl<>(), canceled = new TaskImpl<>();
        List<String> told = new ArrayList<>();
        source.task.addListener(new ExecutorDispatcher(executor, task -> task.getResult() + "!", mapped));
        source.task.addListener(new ContinuationHandler<>(executor, task -> inner.task, chained));
        canceled.addListener(new CancelNotifier(executor, () -> told.add("canceled")));
        source.setResult("a");
        canceled.cancel();
        // Nothing completes until the queued runnables run, even though source and canceled are
        // already done.
        assertFalse(mapped.complete || chained.complete || !told.isEmpty());

        runQueued();
        // chained completes only when the inner task returned by the continuation completes, here
        // with b after the queue has run.
        inner.setResult("b");
        assertEquals("a!", mapped.getResult());
        assertEquals("b", chained.getResult());
        assertEquals(List.of("canceled"), told);
    }

    @Test
    public void continuationsPassOnFailureAndCancellation() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        TaskCompletionSource<String> inner = new TaskCompletionSource<>();
        TaskImpl<Object> mapped = new TaskImpl<>(), chained = new TaskImpl<>();
        Exception failure = new Exception("down");
        source.task.addListener(new ExecutorDispatcher(executor, task -> task.getResult() + "!", mapped));
        source.task.addListener(new ContinuationHandler<>(executor, task -> inner.task, chained));
        source.setException(failure);
        inner.task.cancel();
        runQueued();
        // A failed source hands its exception to the mapped task, and a canceled inner task
        // cancels chained.
        assertSame(failure, mapped.getException());
        assertTrue(chained.isCanceled());
    }

    @Test
    public void taskCounterFailsCancelsOrSucceedsOnceAllReported() {
        TaskImpl<Object> failed = new TaskImpl<>(), canceled = new TaskImpl<>(), done = new TaskImpl<>();
        // A counter of 3 completes its task only after three reports. Two failures and one cancel
        // give an exception naming 2 out of 3, with the last failure as its cause.
        TaskCounter<String> failures = new TaskCounter<>(3, failed);
        Exception last = new Exception("last");
        failures.onFailure(new Exception("first"));
        failures.onCanceled();
        assertFalse(failed.complete);
        failures.onFailure(last);
        assertEquals("2 out of 3 underlying tasks failed", failed.getException().getMessage());
        assertSame(last, failed.getException().getCause());

        TaskCounter<String> cancels = new TaskCounter<>(2, canceled);
        // With no failures, a single cancel among the reports cancels the task.
        cancels.onSuccess("a");
        cancels.onCanceled();
        assertTrue(canceled.isCanceled());

        TaskCounter<String> successes = new TaskCounter<>(2, done);
        successes.onSuccess("a");
        successes.onSuccess("b");
        // Two successes complete the task with a null result, which is still null after a third,
        // extra report.
        successes.onFailure(last);
        assertNull(done.getResult());
    }
}

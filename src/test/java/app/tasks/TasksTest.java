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

public class TasksTest {
    private final List<Runnable> queued = new ArrayList<>();
    private final Executor executor = queued::add;

    private void runQueued() {
        for (int i = 0; i < queued.size(); i++) {
            queued.get(i).run();
        }
        queued.clear();
    }

    @Test
    public void firstCompletionWins() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<i_2> told = new ArrayList<>();
        source.task.addListener(told::add);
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
        a0_2<Object> mapped = new a0_2<>(), chained = new a0_2<>(), canceled = new a0_2<>();
        List<String> told = new ArrayList<>();
        source.task.addListener(new ExecutorDispatcher(executor, task -> task.getResult() + "!", mapped));
        source.task.addListener(new ContinuationHandler<>(executor, task -> inner.task, chained));
        canceled.addListener(new r_2(executor, () -> told.add("canceled")));
        source.setResult("a");
        canceled.s();
        assertFalse(mapped.c || chained.c || !told.isEmpty());

        runQueued();
        inner.setResult("b");
        assertEquals("a!", mapped.getResult());
        assertEquals("b", chained.getResult());
        assertEquals(List.of("canceled"), told);
    }

    @Test
    public void continuationsPassOnFailureAndCancellation() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        TaskCompletionSource<String> inner = new TaskCompletionSource<>();
        a0_2<Object> mapped = new a0_2<>(), chained = new a0_2<>();
        Exception failure = new Exception("down");
        source.task.addListener(new ExecutorDispatcher(executor, task -> task.getResult() + "!", mapped));
        source.task.addListener(new ContinuationHandler<>(executor, task -> inner.task, chained));
        source.setException(failure);
        inner.task.s();
        runQueued();
        assertSame(failure, mapped.getException());
        assertTrue(chained.isCanceled());
    }

    @Test
    public void taskCounterFailsCancelsOrSucceedsOnceAllReported() {
        a0_2<Object> failed = new a0_2<>(), canceled = new a0_2<>(), done = new a0_2<>();
        TaskCounter<String> failures = new TaskCounter<>(3, failed);
        Exception last = new Exception("last");
        failures.onFailure(new Exception("first"));
        failures.b();
        assertFalse(failed.c);
        failures.onFailure(last);
        assertEquals("2 out of 3 underlying tasks failed", failed.getException().getMessage());
        assertSame(last, failed.getException().getCause());

        TaskCounter<String> cancels = new TaskCounter<>(2, canceled);
        cancels.onSuccess("a");
        cancels.b();
        assertTrue(canceled.isCanceled());

        TaskCounter<String> successes = new TaskCounter<>(2, done);
        successes.onSuccess("a");
        successes.onSuccess("b");
        successes.onFailure(last);
        assertNull(done.getResult());
    }
}

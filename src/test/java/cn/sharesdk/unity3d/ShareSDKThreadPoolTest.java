/*
 * Checks that ShareSDKThreadPool.singleExecute runs a task on a worker thread, optionally after a
 * delay, and that ShareSDKLog writes only while debug is on. The Task helper records the thread
 * that ran it, the time it ran and any error. It opens a latch when it finishes or fails, so each
 * test can wait up to five seconds instead of sleeping. ShareSDKLog.isDebug is static, so the
 * error test turns it on and tearDown turns it off, keeping it from leaking into later tests.
 */
package cn.sharesdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ShareSDK worker thread and its log. */
@RunWith(RobolectricTestRunner.class)
public class ShareSDKThreadPoolTest {

    @After
    public void tearDown() {
        ShareSDKLog.isDebug = false;
    }

    /**
     * Both safeRun and error count down the latch, so a task that throws still releases the
     * waiting test. Leaving toThrow null gives a normal run.
     */
    private static class Task extends ShareSDKThreadPool.SafeRunnable {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> thread = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicLong ranAt = new AtomicLong();
        RuntimeException toThrow;

        @Override
        public String threadName() {
            // The test asserts the task ran on a thread with this name, so singleExecute is
            // expected to name its worker from threadName.
            return "share-worker";
        }

        @Override
        public void safeRun() {
            thread.set(Thread.currentThread().getName());
            // This stamp is compared with the start time in the delayed case. A 300 ms delay means
            // a difference of at least 300,000,000 ns.
            ranAt.set(System.nanoTime());
            if (toThrow != null) {
                // The throw comes before countDown, so the latch opens only if the pool passes the
                // exception to error.
                throw toThrow;
            }
            done.countDown();
        }

        @Override
        public void error(Throwable t) {
            error.set(t);
            done.countDown();
        }
    }

    @Test
    public void runsOnTheNamedWorkerAfterTheDelay() throws Exception {
        Task now = new Task();
        ShareSDKThreadPool.singleExecute(now);
        assertTrue(now.done.await(5, TimeUnit.SECONDS));
        assertEquals("share-worker", now.thread.get());

        Task later = new Task();
        long start = System.nanoTime();
        ShareSDKThreadPool.singleExecute(later, 300);
        assertTrue(later.done.await(5, TimeUnit.SECONDS));
        assertTrue(later.ranAt.get() - start >= TimeUnit.MILLISECONDS.toNanos(300));
    }

    @Test
    public void aThrowReachesErrorAndTheLogOnlyInDebug() throws Exception {
        ShareSDKLog.isDebug = true;
        Task task = new Task();
        task.toThrow = new IllegalStateException("boom");
        ShareSDKThreadPool.singleExecute(task);
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        assertSame(task.toThrow, task.error.get());
        // The log entry can land after error has released the latch. So this polls up to 50 times
        // at 20 ms, about one second, before reading it.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("ShareSDK-UNITY").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The logged text is "[ShareSDK]," followed by the exception's message.
        assertEquals("[ShareSDK],boom", ShadowLog.getLogsForTag("ShareSDK-UNITY").get(0).msg);

        ShadowLog.clear();
        ShareSDKLog.isDebug = false;
        // With debug off, neither i nor e writes anything under the tag, even when given an
        // exception.
        ShareSDKLog.i("hidden");
        ShareSDKLog.e("hidden", task.toThrow);
        assertTrue(ShadowLog.getLogsForTag("ShareSDK-UNITY").isEmpty());
    }
}

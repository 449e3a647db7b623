/*
 * Runs SafeRunnable tasks on one shared scheduled thread, either at once or after a delay in
 * milliseconds, so tasks never overlap. SafeRunnable names the worker thread, calls safeRun, and
 * sends any throwable to error and the log instead of letting it escape.
 */
package cn.sharesdk.unity3d;

import android.text.TextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ShareSDK工作线程
 */
public class ShareSDKThreadPool {

    /**
     * Created when the class loads. A name set by one task stays on the thread for later tasks
     * that leave threadName empty.
     */
    private static ScheduledExecutorService singleExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * 单线程执行
     *
     * @param runnable
     * @param <T>
     */
    public static final <T extends SafeRunnable> void singleExecute(T runnable) {
        try {
            singleExecutor.execute(runnable);
        } catch (Throwable t) {
            ShareSDKLog.e("singleExecuteError", t);
        }
    }

    public static final <T extends SafeRunnable> void singleExecute(T runnable, long delay) {
        try {
            singleExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            ShareSDKLog.e("singleExecuteError", t);
        }
    }

    public static abstract class SafeRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                if (!TextUtils.isEmpty(this.threadName())) {
                    Thread.currentThread().setName(this.threadName());
                }
                this.safeRun();
            } catch (Throwable t) {
                try {
                    // A failure inside the error hook is ignored, so the first throwable is still
                    // logged.
                    error(t);
                } catch (Throwable t1) {
                }
                ShareSDKLog.e("", t);
            }
        }

        public String threadName() {
            return "";
        }

        public void error(Throwable t) {
        }

        public abstract void safeRun();
    }
}

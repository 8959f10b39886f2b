package font;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs font work off the calling thread.
 */
final class ExecutorHelper {
    private ExecutorHelper() {
    }

    /**
     * One named worker thread at the given process priority; it ends after keepAliveMillis idle
     * and a new one starts with the next task.
     */
    static ExecutorService createExecutor(final String threadName, final int priority,
                                          int keepAliveMillis) {
        return new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(final Runnable runnable) {
                        return new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(priority);
                                runnable.run();
                            }
                        }, threadName);
                    }
                });
    }

    /**
     * Runs callable on executor and hands its result to consumer on the calling thread's looper,
     * or the main looper when the calling thread has none. A callable that throws gives null.
     */
    static <T> void executeAsync(Executor executor, final Callable<T> callable,
                                 final Consumer<T> consumer) {
        final Looper looper =
                Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    result = null;
                }
                final T finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        consumer.accept(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Waits up to timeoutMillis for callable's result; running out of time counts as an
     * interruption, and an exception thrown by callable is rethrown unchecked.
     */
    static <T> T submitAndWait(ExecutorService executor, Callable<T> callable, int timeoutMillis)
            throws InterruptedException {
        final Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}

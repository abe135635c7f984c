package com.velvono.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work: requestSync runs network requests off the main thread, doSync runs any other
 * work off the main thread; both share one pool of daemon threads that grows as needed.
 */
public class ThreadUtils {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * A cached pool makes a new thread whenever none is idle, with no upper limit; idle threads
     * end after 60 seconds.
     */
    private static final ExecutorService SERVICE = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "velvono-pool-" + COUNT.incrementAndGet());
            // Daemon threads don't keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorService getService() {
        return SERVICE;
    }

    /** Runs a request on a pool thread. */
    public static void requestSync(Runnable runnable) {
        SERVICE.execute(runnable);
    }

    /** Runs the work on a pool thread. */
    public static void doSync(Runnable runnable) {
        SERVICE.execute(runnable);
    }

    public static boolean isMainThread() {
        // Threads without a looper get null here, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}

package com.tencent.teg.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Method helpers that may deal with the main thread
 */
public enum MainThreadUtils {
    INSTANCE;

    private static Thread mainThread;
    private static Handler mainHandler;

    static {
        // Captured once at class load. Looper.getMainLooper() can be read from any thread.
        final Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    /**
     * Run a task immediately if called by the main task (otherwise on UI thread)
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this returns. From any other thread it is queued
        // and this returns at once.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Determine if current thread is main running thread
     *
     * @return {@code true} if current running thread is main running thread, otherwise {@code false}
     */
    public static boolean isMainThread() {
        return (mainThread == Thread.currentThread());
    }

}

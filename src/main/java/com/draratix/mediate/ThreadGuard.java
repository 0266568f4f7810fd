package com.draratix.mediate;

import android.app.Activity;
import android.os.Looper;

/**
 * Watches that the SDK is called on the thread it was initialized on.
 */
public class ThreadGuard {
    private static ThreadGuard instance;
    private Thread thread;

    public static synchronized ThreadGuard getInstance() {
        if (instance == null)
            instance = new ThreadGuard();
        return instance;
    }

    /**
     * @return the thread of the activity's main Looper
     */
    public static Thread threadOf(Activity activity) {
        return activity.getMainLooper().getThread();
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * Reports a call made on another thread than the guarded one.
     */
    public void checkThread() {
        if (thread != null && Thread.currentThread() != thread) {
            HyprMediateLog.e("Called on thread " + Thread.currentThread().getName() + " instead of " + thread.getName());
        }
    }

    public void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be on the main thread");
        }
    }
}

package com.draratix.mediate;

import android.util.Log;

/**
 * Static wrappers over android.util.Log. The private constructor prevents instances, and every
 * level logs under one tag so all messages can be filtered together.
 */
public final class HyprMediateLog {
    private HyprMediateLog() {}

    /**
     * Shared by all levels. Changing it changes the filter needed to find these logs.
     */
    private static final String TAG = "HYPRMEDIATE_LOG";

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param msg The message you would like logged.
     */
    public static void d(String msg){
        Log.d(TAG, msg);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     * @param msg The message you would like logged.
     */
    public static void e(String msg){
        Log.e(TAG, msg);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * @param msg The message you would like logged.
     * @param exception An exception to log
     */
    public static void e(String msg, Exception exception){
        Log.e(TAG, msg, exception);
    }

    /**
     * Send a {@link android.util.Log#INFO} log message.
     * @param msg The message you would like logged.
     */
    public static void i(String msg){
        Log.i(TAG, msg);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param msg The message you would like logged.
     */
    public static void v(String msg){
        Log.v(TAG, msg);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param msg The message you would like logged.
     */
    public static void w(String msg){
        Log.w(TAG, msg);
    }

}

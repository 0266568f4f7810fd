/*
 * Stand-in for the SafeDK monitoring SDK's Logger (an outside SDK that is not here): it logs.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

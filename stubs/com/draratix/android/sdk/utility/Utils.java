/*
 * Stand-in for the DraraTix marketplace ad SDK's utilities (an outside ad SDK that is not here).
 */
package com.draratix.android.sdk.utility;

import android.os.Build;

public class Utils {
    /**
     * @return true below Android 4.1
     */
    public static boolean isBuildVersionUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }
}

/*
 * Wraps android.util.Log with a process-wide debug switch. logDebug writes only after
 * setDebug(true) and returns 0 otherwise, while logError always writes.
 */
package com.drarino.ad.sdk.config;

import android.util.Log;

public class SdkLog {

    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        SdkLog.debug = debug;
    }

    public static int logDebug(String tag, String msg) {
        if (!debug) {
            return 0;
        }
        return Log.d(tag, msg);
    }

    public static int logError(String tag, String msg) {
        return Log.e(tag, msg);
    }

}

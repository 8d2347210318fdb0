// Stand-in for the map SDK's logger: forwards to android.util.Log while logging is enabled.
package com.skobbler.ngx.util;

import android.util.Log;

public class SKLogging {
    private static volatile boolean enabled;

    public static void enableLogs(boolean enable) {
        enabled = enable;
    }

    /** The level is an android.util.Log priority, clamped to VERBOSE (2)..ASSERT (7). */
    public static void writeLog(String tag, String text, int level) {
        if (!enabled) {
            return;
        }
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
        Log.println(priority, String.valueOf(tag), String.valueOf(text));
    }
}

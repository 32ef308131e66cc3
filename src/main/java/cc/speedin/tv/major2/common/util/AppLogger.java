/*
 * Thin wrappers that send debug and error messages to logcat.
 */
package cc.speedin.tv.major2.common.util;

import android.util.Log;

/**
 * 日志工具: the app's one logger. Messages go to logcat with the caller's tag.
 */
public class AppLogger {

    public static void logDebug(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

/*
 * Ad module logging that writes at info or debug level only while the static debug flag is on.
 */
package com.evtatix.ad.common;

import android.util.Log;

/**
 * 广告模块日志，debug 为 true 时输出（AdManager.setDebug）
 */
public class AdLog {
    public static boolean debug = false;

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

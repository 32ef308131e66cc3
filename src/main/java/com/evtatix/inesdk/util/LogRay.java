/*
 * Error logging that writes only while IS_LOG is on; a null message logs as "null".
 */
package com.evtatix.inesdk.util;

import android.util.Log;

/** SDK log, written only while IS_LOG is on (V2rayUtils.switchLog). */
public class LogRay {
    public static boolean IS_LOG = false;

    public static void error(String tag, String msg) {
        if (IS_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

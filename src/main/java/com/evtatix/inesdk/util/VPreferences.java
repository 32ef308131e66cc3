/*
 * Static access to the "inesdk" preferences file through whatever context is passed. Strings read
 * as null when absent, and booleans fall back to the caller's default.
 */
package com.evtatix.inesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences. */
public class VPreferences {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("inesdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes asynchronously; reads in the same process see the new value immediately.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

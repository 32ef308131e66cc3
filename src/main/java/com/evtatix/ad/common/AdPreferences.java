/*
 * Process-wide singleton over the "inAds" preferences file. It keeps no Context, so each call
 * opens the file through the context passed to that call.
 */
package com.evtatix.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告模块的 SharedPreferences
 */
public class AdPreferences {
    private static final String NAME = "inAds";
    private static AdPreferences instance;

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        // apply writes to disk in the background; reads in the same process see the new value at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        // A missing key gives defValue.
        return prefs(context).getString(key, defValue);
    }
}

/*
 * Static entry point that sets up the ad module. init resolves the database path, stores the
 * edition and app version in preferences, and may reload cached ads; the base URL and debug
 * logging are set separately.
 */
package com.evtatix.ad;

import android.content.Context;

import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.AdPreferences;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.db.AdsDbHelper;

public class AdManager {

    private static final String logTag = AdManager.class.getSimpleName();
    /**
     * Only init sets this, and loadCachedAds does nothing while it is false.
     */
    private static boolean initialized = false;

    private static String baseUrl;

    public static void loadCachedAds(Context context) {
        if (initialized && context != null) {
            new AdsDbHelper(context, Constants.DB_PATH_FORMAT).loadCache();
        }
    }

    public static void init(Context context, String edition, boolean resetForTest) {
        String partialPath = context.getCacheDir().getParent();

        // Fills the format's placeholder with the app's data directory, the parent of the cache
        // dir; the result replaces the shared constant that AdsDbHelper instances are built with.
        Constants.DB_PATH_FORMAT = String.format(Constants.DB_PATH_FORMAT, partialPath);

        AdPreferences.getInstance(context).putString(context, Constants.KEY_EDITION, edition);

        // Set before checkVersion so that its loadCachedAds call is not skipped.
        initialized = true;

        checkVersion(context);

        AdShownTracker.getInstance().setForceRefresh(resetForTest);
    }

    private static void checkVersion(Context context) {
        String savedVersion = AdPreferences.getInstance(context).getString(context, Constants.KEY_VERSION, "");

        String versionName = DeviceUtils.getAppVersionName(context);
        // On first run the saved version is the empty default, so it differs and the cache is
        // loaded once.
        if (!savedVersion.equalsIgnoreCase(versionName)) {
            AdPreferences.getInstance(context).putString(context, Constants.KEY_VERSION, versionName);
            loadCachedAds(context);
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setDebug(boolean isDebug) {
        AdLog.debug = isDebug;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

}

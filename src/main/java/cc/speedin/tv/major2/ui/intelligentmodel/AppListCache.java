/*
 * Keeps one shared, lazily created store of the installed apps, the apps picked for acceleration,
 * and app icons keyed by package name. loadInstalledApps fills the installed list through
 * AppListUtils, and searchApps filters that list by name and marks results that are also in the
 * accelerate list. Adding or removing an accelerate app writes the whole list as JSON to the
 * "accelerate_app_list" preference, but setAccelerateApps only replaces the in-memory list.
 * clearCache empties all three collections at once.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppListUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.entity.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListCache {
    private final static String TAG = "AppListCache";

    private static AppListCache instance;

    // Installed apps
    private List<AppInfo> installedApps = new ArrayList<AppInfo>();

    /**
     * Membership checks here use List.contains, so they depend on AppInfo.equals.
     */
    private List<AppInfo> accelerateApps = new ArrayList<AppInfo>();

    /**
     * Keyed by package name; getIcon reads it and falls back to the default logo.
     */
    private Map<String, Drawable> iconCache = new HashMap<String, Drawable>();

    private AppListCache() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AppListCache getInstance() {
        if (instance == null) {
            synchronized (AppListCache.class) {
                if (instance == null) {
                    instance = new AppListCache();
                }
            }
        }
        return instance;
    }

    /*************************************** Public Methods *************************/

    public void cacheIcon(String appPackageName, Drawable appIcon) {
        // A null or empty package name, or a null icon, is ignored; caching the same package again
        // replaces the earlier icon.
        if (appPackageName != null && appPackageName.length() > 0 && appIcon != null) {
            iconCache.put(appPackageName, appIcon);
        }
    }

    public void addAccelerateApp(Context context, AppInfo appInfo) {
        // A duplicate app is skipped, so nothing is written to preferences for it.
        if (appInfo != null && !accelerateApps.contains(appInfo)) {
            accelerateApps.add(appInfo);
            CommonUtils.saveStringPreference(context, "accelerate_app_list", JsonUtils.toJson(accelerateApps));
        }
    }

    public void clearCache() {
        AppLogger.logDebug(TAG, "清除缓存数据");
        accelerateApps.clear();
        installedApps.clear();
        iconCache.clear();

    }

    /**
     * Returns the cached icon, or the default logo when the name is empty or has no cached icon;
     * returns null only when context is null.
     */
    public Drawable getIcon(Context context, String appPackageName) {
        if (context != null) {
            if (appPackageName != null && appPackageName.length() != 0) {
                if (iconCache.containsKey(appPackageName)) {
                    return iconCache.get(appPackageName);
                } else {
                    return ContextCompat.getDrawable(context,R.drawable.pic_default_logo);
                }
            } else {
                return ContextCompat.getDrawable(context,R.drawable.pic_default_logo);
            }
        }

        return null;
    }

    public boolean loadInstalledApps(Context context) {
        if (context == null) {
            return false;
        }
        List<AppInfo> apps = AppListUtils.getInstalledApps(context.getApplicationContext());
        for (AppInfo info : apps) {
            AppLogger.logDebug(TAG, "install apps:" + info);
        }
        // An empty lookup keeps the previous list and returns false, so a failed scan does not
        // wipe apps already loaded.
        if (apps.size() > 0) {
            installedApps.clear();
            installedApps.addAll(apps);
            return true;
        }
        return false;
    }

    public void removeAccelerateApp(Context context, AppInfo appInfo) {
        if (appInfo != null && accelerateApps.contains(appInfo)) {
            accelerateApps.remove(appInfo);
            CommonUtils.saveStringPreference(context, "accelerate_app_list", JsonUtils.toJson(accelerateApps));
        }
    }

    /**
     * Case-sensitive substring match on the app name; query must not be null, and an empty query
     * matches every app that has a name.
     */
    public List<AppInfo> searchApps(String query) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (AppInfo app : installedApps) {
            String appName = app.getAppName();
            if (appName != null) {
                if (appName.contains(query)) {
                    apps.add(app);
                }
            }
        }
        // Sets sort key 1 on the same AppInfo objects held in installedApps; matches not in the
        // accelerate list keep their current key.
        for (AppInfo app : apps) {
            if (accelerateApps.contains(app)) {
                app.setSortKey(1);
            }
        }
        return apps;
    }


    /*************************************** Setters & Getters *************************/

    public void setIconCache(Map<String, Drawable> iconCache) {
        this.iconCache.clear();
        if (null != this.iconCache) {
            this.iconCache.putAll(iconCache);
        }
    }


    /**
     * Replaces the list without saving it to preferences, unlike add and remove.
     */
    public void setAccelerateApps(List<AppInfo> apps) {
        this.accelerateApps.clear();
        this.accelerateApps.addAll(apps);
    }

    /**
     * Returns the live list, so changes made by callers change the cache itself.
     */
    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<AppInfo> getAccelerateApps() {
        return accelerateApps;
    }

    public boolean hasAccelerateApps() {
        return accelerateApps.size() > 0;
    }
}

/*
 * Keeps two in-memory app lists in one process-wide instance: the installed apps and the user's
 * common apps. loadApps must run first; it rebuilds the installed list and reloads the common list
 * from the saved JSON. addCommonApp and removeCommonApp change the common list and write it back
 * at once. The getters return the live lists, so callers see later changes.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Context;

import cc.speedin.tv.major2.common.util.AppListUtils;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.javaBean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps and the user's common apps for CommonApp, on javaBean.AppInfo. The installed list
 * comes from AppListUtils (icons in AppListCache); the common apps are saved as JSON under
 * "common_app_list" on every add or remove.
 */
public class AppManager {
    private static AppManager instance;

    private final List<AppInfo> installedApps = new ArrayList<AppInfo>();
    private final List<AppInfo> commonApps = new ArrayList<AppInfo>();

    private AppManager() {
    }

    /**
     * Synchronized, so two threads cannot create two instances; the lists themselves are not
     * guarded.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void loadApps(Context context) {
        // Copies only the name and package name from the entity AppInfo into the javaBean AppInfo
        // that AppAdapter shows.
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (cc.speedin.tv.major2.entity.AppInfo app : AppListUtils.getInstalledApps(context.getApplicationContext())) {
            AppInfo info = new AppInfo();
            info.setAppName(app.getAppName());
            info.setPackageName(app.getPackageName());
            apps.add(info);
        }
        // The new list is built first and then swapped in, so installedApps is cleared only after
        // AppListUtils has returned.
        installedApps.clear();
        installedApps.addAll(apps);
        // Common apps are cleared before the read, so a missing or unparsable saved value leaves
        // the list empty instead of stale.
        commonApps.clear();
        String saved = CommonUtils.getStringPreference(context, "common_app_list", "");
        if (saved != null && saved.length() > 0) {
            List<AppInfo> list = JsonUtils.fromJsonToList(saved, AppInfo[].class);
            if (list != null) {
                commonApps.addAll(list);
            }
        }
    }

    /**
     * Inserts at index (clamped to the list), so 0 puts the app first. An app already present is
     * left where it is.
     */
    public void addCommonApp(Context context, AppInfo appInfo, int index) {
        // contains and remove rely on AppInfo.equals, which decides what counts as the same app.
        if (appInfo != null && !commonApps.contains(appInfo)) {
            // Clamping keeps the index valid: with 3 apps, index 10 appends at 3 and index -2
            // inserts at 0.
            commonApps.add(Math.max(0, Math.min(index, commonApps.size())), appInfo);
            CommonUtils.saveStringPreference(context, "common_app_list", JsonUtils.toJson(commonApps));
        }
    }

    public void removeCommonApp(Context context, AppInfo appInfo) {
        // Saves only when something was actually removed.
        if (appInfo != null && commonApps.remove(appInfo)) {
            CommonUtils.saveStringPreference(context, "common_app_list", JsonUtils.toJson(commonApps));
        }
    }

    public List<AppInfo> getCommonApps() {
        return commonApps;
    }

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }
}

/*
 * Lists the apps the device can launch by asking the package manager about both launcher
 * categories. Each package appears once, this app is skipped, and icons are cached as a side
 * effect.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.ui.intelligentmodel.AppListCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps the user can launch (phone launcher and TV launcher), this app left out. Their
 * icons go into AppListCache under the package name.
 */
public class AppListUtils {

    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        // An app that has both a phone and a TV launcher entry is found twice; the contains check
        // in the loop keeps only the first.
        for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(ri.activityInfo.packageName);
                // contains() relies on AppInfo.equals; at this point only the package name is set.
                if (appInfo.getPackageName().equals(context.getPackageName()) || apps.contains(appInfo)) {
                    continue;
                }
                appInfo.setAppName(String.valueOf(ri.loadLabel(pm)));
                // The icon is cached before the app is added to the list, keyed by package name.
                AppListCache.getInstance().cacheIcon(appInfo.getPackageName(), ri.loadIcon(pm));
                apps.add(appInfo);
            }
        }
        return apps;
    }
}

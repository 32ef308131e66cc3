/*
 * Holds one installed app's name, package and routing rule, with a sort key that both ranks it and
 * decides its category. Identity rests on the package name alone, so hash-based sets and maps
 * treat two entries with the same package as one app. Sorting puts larger sort keys first and
 * orders ties by name. A key of 1 also forces the rule to proxy and picks the accelerated-category
 * label.
 */
package cc.speedin.tv.major2.entity;

import android.content.Context;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.R;

import java.io.Serializable;

public class AppInfo implements Serializable, Comparable {

    private static final String TAG = AppInfo.class.getSimpleName();
    
    private String appName;
    private String packageName;
    private String rule;
    private int sortKey;

    public AppInfo() {
    }

    @Override
    public int hashCode() {
        // Hashes only packageName, which keeps it consistent with equals; a null package hashes to
        // 0.
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppInfo appInfo = (AppInfo) o;

        return packageName != null ? packageName.equals(appInfo.packageName) : appInfo.packageName == null;
    }

    public String getCategoryName(Context context) {
        return sortKey == 1 ? context.getString(R.string.intelli_accele_apps) : context.getString(R.string.intelli_no_accele_apps);
    }

    @Override
    public int compareTo(@NonNull Object o) {

        AppInfo other = (AppInfo) o;
        if (getSortKey() != other.getSortKey()) {
            return other.getSortKey() - getSortKey();
        }

        return getAppName().compareTo(other.getAppName());

    }

    public String getRule() {
        // A sort key of 1 overrides the stored rule, so setRule only takes effect for other keys.
        return sortKey == 1 ? "proxy" : rule;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rule='" + rule + '\'' +
                ", sortKey=" + sortKey +
                '}';
    }
}

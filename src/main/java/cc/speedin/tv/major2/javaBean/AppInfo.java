/*
 * Holds one app entry for the smart-acceleration list: display name, package name, rule, a sortKey
 * that marks proxied apps, and a type. Equality and hashing use only the package name, so two
 * entries for the same package count as one even when their names or rules differ. compareTo puts
 * higher sortKey values first and then orders by app name, so proxied apps (sortKey 1) come before
 * the others.
 */
package cc.speedin.tv.major2.javaBean;

import androidx.annotation.NonNull;

import android.content.Context;

import cc.speedin.tv.major2.R;

import java.io.Serializable;

/**
 * 智能加速 app 对象
 */
public class AppInfo implements Serializable, Comparable {

    private static final String TAG = AppInfo.class.getSimpleName();

    //应用名称
    private String appName;

    //应用包名
    private String packageName;

    //加速规则
    private String rule;

    //加速方式，1表示走代理
    private int sortKey;

    private int type;

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast has no check, so comparing with anything other than an AppInfo throws
        // ClassCastException.
        AppInfo other = (AppInfo) o;
        if (this.getSortKey() != other.getSortKey()) {
            // Reversed subtraction puts the higher sortKey first: this=1 and other=0 give 0-1 =
            // -1, so this entry sorts earlier.
            return other.getSortKey() - this.getSortKey();
        }
        // Equal sortKeys fall back to name order; this entry's appName must be non-null here.
        return this.getAppName().compareTo(other.getAppName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AppInfo other = (AppInfo) obj;
        // Two package names match when both are null or both are equal. appName, rule, sortKey and
        // type play no part, which keeps equals in step with hashCode.
        if (packageName != null ? !packageName.equals(other.packageName)
                : other.packageName != null)
            return false;
        return true;
    }

    public String getCategoryName(Context context) {
        // sortKey 1 selects the accelerated-apps label; every other value, including the default
        // 0, selects the other label.
        if (sortKey == 1) {
            return context.getString(R.string.intelli_accele_apps);
        }
        return context.getString(R.string.intelli_no_accele_apps);
    }

    public String getRule() {
        // With sortKey 1 the stored rule is ignored and "proxy" comes back; any other sortKey
        // returns the stored rule, which may be null.
        if (sortKey == 1) {
            return "proxy";
        }
        return rule;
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

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // A null package hashes to 0, matching equals, which treats two null packages as equal.
        return packageName != null ? packageName.hashCode() : 0;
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

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // type is left out of this text.
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rule='" + rule + '\'' +
                ", sortKey=" + sortKey +
                '}';
    }
}

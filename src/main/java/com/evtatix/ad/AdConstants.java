/*
 * Fixed build settings for the ad package: a debug flag, the package name and the build type.
 */
package com.evtatix.ad;

public final class AdConstants {
    public static final boolean debug = false;
    public static final String packageName = "com.evtatix.ad";
    public static final String buildType = "release";
}

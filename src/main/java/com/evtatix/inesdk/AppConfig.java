/*
 * Broadcast action names derived from a package name, kept in mutable statics.
 */
package com.evtatix.inesdk;

/**
 * Broadcast targets of the SDK. V2rayUtils and V2RayVpnService set them from the running package;
 * the defaults hold for this app until then.
 */
public class AppConfig {
    public static String ANG_PACKAGE = "cc.speedin.tv.major2";
    /**
     * Both actions are built once at class load from the default package, so reassigning
     * ANG_PACKAGE alone leaves them unchanged.
     */
    public static String BROADCAST_ACTION_SERVICE = ANG_PACKAGE + ".action.service";
    public static String BROADCAST_ACTION_ACTIVITY = ANG_PACKAGE + ".action.activity";
}

/*
 * Callbacks the VPN manager uses to reach its hosting Android service: start, stop, socket
 * protection, notifications.
 */
package com.evtatix.inesdk.service;

import android.app.Service;

import org.jetbrains.annotations.NotNull;

public interface ServiceControl {
    void startService(@NotNull String setupArg);

    void stopService();

    Boolean vpnProtect(int fd);

    void sendNotify(int smallIcon, String activityName, String title, String content, String channelId);

    Service getService();
}

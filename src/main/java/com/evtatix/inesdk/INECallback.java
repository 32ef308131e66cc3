/*
 * Listener the VPN side calls with state changes, start errors, current rates as text, running
 * upload and download totals, and whether binding the service succeeded.
 */
package com.evtatix.inesdk;

/** Callback of the VPN SDK's state, start errors, traffic and service binding. */
public interface INECallback {
    void proxyServerStatusChanged(int errorCode, String message);

    void vpnStartError(int errorCode, String message);

    void vpnStatusChanged(int statusCode, String message);

    void currentRate(String uploadRate, String downloadRate);

    void currentTotalTrafficData(long uploadTraffic, long downloadTraffic);

    void bindServiceBack(boolean isSuccess);
}

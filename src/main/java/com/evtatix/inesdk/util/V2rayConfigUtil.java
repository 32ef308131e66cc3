/*
 * Reads a server address out of a parsed config, and tells IP literals apart from host names.
 */
package com.evtatix.inesdk.util;

import android.text.TextUtils;

import com.evtatix.inesdk.dto.V2rayConfig;

import java.util.Arrays;
import java.util.List;

public class V2rayConfigUtil {

    /** The server address of the first outbound that has one ("vnext" or "servers"), else "". */
    public static String getServerAddress(V2rayConfig config) {
        if (config.outbounds == null) {
            return "";
        }
        for (V2rayConfig.OutboundBean outbound : config.outbounds) {
            if (outbound == null || outbound.settings == null) {
                continue;
            }
            // vnext is searched before servers within one outbound. Null lists, null entries and
            // blank addresses are skipped. For example, a first outbound with no settings and a
            // second listing servers [{address:"host1"}] gives "host1".
            for (List<V2rayConfig.ServerBean> list : Arrays.asList(outbound.settings.vnext, outbound.settings.servers)) {
                if (list == null) {
                    continue;
                }
                for (V2rayConfig.ServerBean server : list) {
                    if (server != null && !TextUtils.isEmpty(server.address)) {
                        return server.address;
                    }
                }
            }
        }
        return "";
    }

    /** True for an IPv4 or IPv6 literal, false for a host name. */
    public static boolean isPureIpAddress(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Four dot-separated groups of one to three digits, each then checked against 255, so a
        // group of 300 returns false.
        if (value.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : value.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        // A colon plus only hex digits, colons and dots is taken as IPv6. So "::1" is true, and a
        // host name without a colon is false.
        return value.contains(":") && value.matches("[0-9a-fA-F:.]+");
    }
}

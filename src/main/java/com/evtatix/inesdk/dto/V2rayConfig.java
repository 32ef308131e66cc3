/*
 * Public-field mirror of a proxy config JSON, filled by a JSON parser. Keys the parser does not
 * find leave their fields null.
 */
package com.evtatix.inesdk.dto;

import java.util.List;

/** The parts of a v2ray/xray JSON config that the SDK reads. */
public class V2rayConfig {
    /**
     * V2rayConfigUtil.getServerAddress scans these in list order.
     */
    public List<OutboundBean> outbounds;
    public DnsBean dns;

    public static class OutboundBean {
        public String protocol;
        public String tag;
        public OutSettingsBean settings;
    }

    /** vmess/vless list their servers under "vnext", shadowsocks/trojan/socks under "servers". */
    public static class OutSettingsBean {
        public List<ServerBean> vnext;
        public List<ServerBean> servers;
    }

    public static class ServerBean {
        public String address;
    }

    /** Entries are strings ("8.8.8.8") or objects ({"address": ...}). */
    public static class DnsBean {
        public List<Object> servers;
    }
}

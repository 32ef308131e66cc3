/*
 * Carries the settings for one connection: credentials and an order number, the server address and
 * port, DNS choice, TCP tunnelling switches, area and app tags, flow counters, a base timestamp, a
 * free-flow flag and a list of Line entries. It is a plain holder with getters and setters and no
 * logic of its own. Unlike the other entities here, it does not implement Serializable, so it
 * cannot go where Java serialization is needed.
 */
package cc.speedin.tv.major2.entity;

import java.util.List;

public class ConnectParam {

    private String authKey;
    private String token;
    private String cpOrderNo;
    private String ip;
    private int port;
    private String dns;
    /**
     * Defaults to system DNS until setDnsType replaces it; setting null makes getDnsType return
     * null.
     */
    private String dnsType = "systemdns";
    /**
     * Both TCP switches start false and stay false until setDnsOverTcp or setUdpOverTcp turns them
     * on.
     */
    private boolean dnsOverTcp = false;
    private boolean udpOverTcp = false;
    private String areas;
    private String appTag;
    private long flowLimit;
    private long flowCurrent;
    private String baseTimeStamp;
    /**
     * Smart mode starts enabled, with smartTime at 600. This field is written by setSmart and read
     * by isSmart.
     */
    private boolean isSmart = true;
    private int smartTime = 600;
    private String freeFlowFlag;
    /**
     * Stored and returned as the same list reference, with no copy made.
     */
    private List<Line> lines;

    public String getAppTag() {
        return appTag;
    }

    public String getAreas() {
        return areas;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getBaseTimeStamp() {
        return baseTimeStamp;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getDns() {
        return dns;
    }

    public String getDnsType() {
        return dnsType;
    }

    public String getFreeFlowFlag() {
        return freeFlowFlag;
    }

    public String getIp() {
        return ip;
    }

    public List<Line> getLines() {
        return lines;
    }

    public int getPort() {
        return port;
    }

    public int getSmartTime() {
        return smartTime;
    }

    public String getToken() {
        return token;
    }

    public boolean isDnsOverTcp() {
        return dnsOverTcp;
    }

    public boolean isSmart() {
        return isSmart;
    }

    public boolean isUdpOverTcp() {
        return udpOverTcp;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setBaseTimeStamp(String baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDnsOverTcp(boolean dnsOverTcp) {
        this.dnsOverTcp = dnsOverTcp;
    }

    public void setDnsType(String dnsType) {
        this.dnsType = dnsType;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public void setFreeFlowFlag(String freeFlowFlag) {
        this.freeFlowFlag = freeFlowFlag;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSmart(boolean smart) {
        isSmart = smart;
    }

    public void setSmartTime(int smartTime) {
        this.smartTime = smartTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdpOverTcp(boolean udpOverTcp) {
        this.udpOverTcp = udpOverTcp;
    }

}

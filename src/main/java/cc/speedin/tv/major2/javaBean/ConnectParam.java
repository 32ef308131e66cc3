/*
 * Gathers what a connection attempt needs: a server ip and port, a list of Line entries, the
 * user's token and auth key, traffic used and allowed, area, timestamp, order and tag strings, and
 * DNS, UDP and smart-mode options. The initializers give dnsType "systemdns", dnsOverTcp and
 * udpOverTcp false, smart mode on and a smartTime of 600, so an object built without calling those
 * setters already carries those values. The remaining fields start as null or 0.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.Line;

import java.util.List;

public class ConnectParam{

    private String ip;
    private int port;
    /**
     * setLines stores the given reference without copying it, so later changes to the caller's
     * list also show through getLines.
     */
    private List<Line> lines;
    private String token;                    //用户身份验证凭据
    /**
     * flowLimit and flowCurrent are written only through their setters; this class has no getter
     * for either.
     */
    private long flowLimit;
    private long flowCurrent;
    private String areas;
    private String authKey;
    /**
     * The timestamp is held as a string and is never parsed here.
     */
    private String baseTimeStamp;
    private String freeFlowFlag;
    private String cpOrderNo;
    private String appTag;
    private String dns;

    /**
     * Only this initializer sets "systemdns"; setDnsType accepts any string, including null.
     */
    private String dnsType = "systemdns";//dns选择
    private boolean dnsOverTcp = false;//dns over tcp
    private boolean udpOverTcp = false;//udp over tcp
    //智能加速
    private boolean isSmart = true;
    /**
     * Starts at 600. The unit is not fixed in this class, and setSmartTime accepts any int,
     * including 0 or a negative value.
     */
    private int smartTime = 600;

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

    /**
     * The getter is named after the field isSmart, so it reads isSmart() rather than isIsSmart().
     */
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

    /**
     * The parameter is called smart while the field is isSmart, so the assignment needs no this.
     */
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

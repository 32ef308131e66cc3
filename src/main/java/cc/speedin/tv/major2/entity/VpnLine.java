/*
 * Describes one connection line as server data (host, port, mode, provider, OS, group, method,
 * rule URLs, localized names) plus client-only measurements such as ping and speed. equals and
 * hashCode compare only seven identity fields, so two instances differing just in metadata or
 * measurements are equal. updataSelf copies server metadata and updateClientInfo copies measured
 * values, neither touching those identity fields. toString prints the Chinese line name chosen by
 * getLineNameString instead of the raw list.
 */
package cc.speedin.tv.major2.entity;

import java.util.List;

public class VpnLine {
    private String host;
    private int port;
    private int delay;
    private int mode;
    private String provider;
    /**
     * Entries expose getLanguage and getName, which getLineNameString uses to pick a display name.
     */
    private List<VpnLineName> lineName;
    private long updateTime;
    private int auto;
    private String desc;
    private String defaultRuleUrl;
    private String ruleUrl;
    private int abroad;//境内外-1 ；境内0;境外1
    private int groupId;
    private String method;
    private String password;//客户端唯一标识，用户唯一标识
    private int defaultOrder;//在线顺序
    private String os;
    //////////////////客户端数据  不参与服务器通信
    private int clientSignal;
    private String clientTestSpeed;//中文的测试速度
    private long pingTime;//ping的时间
    private int pingDelay;
    private double speed;
    private long speedTime;

    /**
     * Works on its argument, not the field, and returns the name of the first entry whose language
     * contains "zh_cn" or "zh-cn" (case-sensitive), else an empty string. Example: entries (en, A)
     * then (zh_cn, B) return B; a null or empty list, or no match, gives "". An entry with a null
     * language throws NullPointerException.
     */
    public String getLineNameString(List<VpnLineName> lineName) {
        if (lineName != null && lineName.size() > 0) {
            for (VpnLineName vln : lineName) {
                String language = vln.getLanguage();
                if (language.contains("zh_cn") || language.contains("zh-cn")) {
                    return vln.getName();
                }
            }
        }
        return "";
    }

    @Override
    public int hashCode() {//主要是这些；其他修改不影响
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + mode;
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (os != null ? os.hashCode() : 0);
        result = 31 * result + abroad;
        result = 31 * result + groupId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain VpnLine.
        if (o == null || getClass() != o.getClass()) return false;

        VpnLine vpnLine = (VpnLine) o;

        // Int fields are compared before strings; host on this side must be non-null, while
        // provider and os treat two nulls as equal.
        if (port != vpnLine.port) return false;
        if (groupId != vpnLine.groupId) return false;
        if (mode != vpnLine.mode) return false;
        if (abroad != vpnLine.abroad) return false;
        if (!host.equals(vpnLine.host)) return false;
        if (provider != null ? !provider.equals(vpnLine.provider) : vpnLine.provider != null) return false;
        return os != null ? os.equals(vpnLine.os) : vpnLine.os == null;

    }

    @Override
    public String toString() {
        // Prints lineName as the single string from getLineNameString and leaves out desc, abroad,
        // os, updateTime, defaultOrder and every client-only field.
        return "VpnLine{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", delay=" + delay +
                ", mode=" + mode +
                ", provider='" + provider + '\'' +
                ", lineName=" + getLineNameString(lineName) +
                ", ruleUrl='" + ruleUrl + '\'' +
                ", defaultRuleUrl='" + defaultRuleUrl + '\'' +
                ", auto=" + auto +
                ", groupId=" + groupId +
                ", method='" + method + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    /**
     * Copies lineName, updateTime, auto, desc, defaultRuleUrl, ruleUrl and delay from line;
     * identity fields, method, password, defaultOrder and client measurements keep their values.
     * The lineName list is assigned by reference, so both lines share it afterwards, and line must
     * be non-null.
     */
    public void updataSelf(VpnLine line) {
        this.setLineName(line.getLineName());
        this.setUpdateTime(line.getUpdateTime());
        this.setAuto(line.getAuto());
        this.setDesc(line.getDesc());
        this.setDefaultRuleUrl(line.getDefaultRuleUrl());
        this.setRuleUrl(line.getRuleUrl());
        this.setDelay(line.getDelay());
    }

    /**
     * Copies clientSignal, pingDelay, pingTime, speed and speedTime from line; clientTestSpeed is
     * not copied, so this instance keeps its own value.
     */
    public void updateClientInfo(VpnLine line) {
        this.setClientSignal(line.getClientSignal());
        this.setPingDelay(line.getPingDelay());
        this.setPingTime(line.getPingTime());
        this.setSpeed(line.getSpeed());
        this.setSpeedTime(line.getSpeedTime());
    }


    public int getAbroad() {
        return abroad;
    }

    public int getAuto() {
        return auto;
    }

    public int getClientSignal() {
        return clientSignal;
    }

    public String getClientTestSpeed() {
        return clientTestSpeed;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public String getDefaultRuleUrl() {
        return defaultRuleUrl;
    }

    public int getDelay() {
        return delay;
    }

    public String getDesc() {
        return desc;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getHost() {
        return host;
    }

    public List<VpnLineName> getLineName() {
        return lineName;
    }

    public String getMethod() {
        return method;
    }

    public int getMode() {
        return mode;
    }

    public String getOs() {
        return os;
    }

    public String getPassword() {
        return password;
    }

    public int getPingDelay() {
        return pingDelay;
    }

    public long getPingTime() {
        return pingTime;
    }

    public int getPort() {
        return port;
    }

    public String getProvider() {
        return provider;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public double getSpeed() {
        return speed;
    }

    public long getSpeedTime() {
        return speedTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAbroad(int abroad) {
        this.abroad = abroad;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setClientSignal(int clientSignal) {
        this.clientSignal = clientSignal;
    }

    public void setClientTestSpeed(String clientTestSpeed) {
        this.clientTestSpeed = clientTestSpeed;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public void setDefaultRuleUrl(String defaultRuleUrl) {
        this.defaultRuleUrl = defaultRuleUrl;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLineName(List<VpnLineName> lineName) {
        this.lineName = lineName;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPingDelay(int pingDelay) {
        this.pingDelay = pingDelay;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSpeedTime(long speedTime) {
        this.speedTime = speedTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


}

package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * Serializable description of one server entry: id, address, IP, URL, port, provider, a speed
 * string and two flags. Accessors put an s prefix after get/set (getsIp, setsPort) while the free
 * flag uses isFree and setFree, and every value is stored as given.
 */
public class ServiceValue implements Serializable {
    private int sId;
    private String sAddress;
    private String sIp;
    private String sUrl;
    private String sInternetSpeed;
    /**
     * Its getter is getsIsFlag rather than an is-prefixed name; this class gives the flag no
     * behaviour of its own.
     */
    private boolean sIsFlag;
    private boolean isFree;//免费的
    private String sProvider;
    /**
     * Plain int with no range check, so values outside 0 to 65535 are accepted as given.
     */
    private int sPort;

    public String getsAddress() {
        return sAddress;
    }

    public int getsId() {
        return sId;
    }

    public String getsInternetSpeed() {
        return sInternetSpeed;
    }

    public String getsIp() {
        return sIp;
    }

    public boolean getsIsFlag() {
        return sIsFlag;
    }

    public int getsPort() {
        return sPort;
    }

    public String getsProvider() {
        return sProvider;
    }

    public String getsUrl() {
        return sUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }

    public void setsInternetSpeed(String sInternetSpeed) {
        this.sInternetSpeed = sInternetSpeed;
    }

    public void setsIp(String sIp) {
        this.sIp = sIp;
    }

    public void setsIsFlag(boolean sIsFlag) {
        this.sIsFlag = sIsFlag;
    }

    public void setsPort(int sPort) {
        this.sPort = sPort;
    }

    public void setsProvider(String sProvider) {
        this.sProvider = sProvider;
    }

    public void setsUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    @Override
    public String toString() {
        // Prints all nine fields; string fields are wrapped in quotes, so a null one appears as
        // 'null'.
        return "ServiceValue{" +
                "sId=" + sId +
                ", sAddress='" + sAddress + '\'' +
                ", sIp='" + sIp + '\'' +
                ", sUrl='" + sUrl + '\'' +
                ", sInternetSpeed='" + sInternetSpeed + '\'' +
                ", sIsFlag=" + sIsFlag +
                ", isFree=" + isFree +
                ", sProvider='" + sProvider + '\'' +
                ", sPort=" + sPort +
                '}';
    }
}

/*
 * Serializable record of one test event: device mac, location as latitude and longitude strings,
 * cell information, result and timing strings, a download URL, a size and an int vpn value. Every
 * value except vpn is a string, so no parsing or unit check happens here; accessors only store and
 * return.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;

public class SaveEventDesValue implements Serializable{
    private String mac;//mac-地址
    private String latitude;//纬度
    private String longitude;//经度
    private String telephony;//基站信息
    private String SpeedTest;//测试结果
    private String startTime;//开始时间
    private String finshDateTest;//测试转台信息
    private String downloadUrl;//下载链接
    /**
     * Size and SpeedTest start with a capital letter, yet their accessors are getSize/setSize and
     * getSpeedTest/setSpeedTest, and those setters assign the field directly without this.
     */
    private String Size;
    /**
     * Kept as a string like startTime, so its format and unit are whatever the caller stores.
     */
    private String speedTime;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFinshDateTest() {
        return finshDateTest;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMac() {
        return mac;
    }

    public String getSize() {
        return Size;
    }

    public String getSpeedTest() {
        return SpeedTest;
    }

    public String getSpeedTime() {
        return speedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTelephony() {
        return telephony;
    }

    public int getVpn() {
        return vpn;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFinshDateTest(String finshDateTest) {
        this.finshDateTest = finshDateTest;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setSpeedTest(String speedTest) {
        SpeedTest = speedTest;
    }

    public void setSpeedTime(String speedTime) {
        this.speedTime = speedTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTelephony(String telephony) {
        this.telephony = telephony;
    }

    public void setVpn(int vpn) {
        this.vpn = vpn;
    }

    /**
     * Declared after the methods but still an ordinary instance field; as an int it reads 0 until
     * setVpn is called.
     */
    private int vpn;
}

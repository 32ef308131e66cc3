/*
 * Holds three independent strings, each with a getter and setter spelled exactly as its uppercase
 * field name, and no other logic; unset values read as null.
 */
package cc.speedin.tv.major2.entity;

public class NickName {
    private String QQ;
    private String PHONE;
    private String SINA_WEIBO;

    public String getPHONE() {
        return PHONE;
    }

    public String getQQ() {
        return QQ;
    }

    public String getSINA_WEIBO() {
        return SINA_WEIBO;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public void setSINA_WEIBO(String SINA_WEIBO) {
        this.SINA_WEIBO = SINA_WEIBO;
    }
}

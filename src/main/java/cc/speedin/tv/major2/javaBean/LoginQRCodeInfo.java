/*
 * Holds a login QR code: its content string, an expiry value and a tag used to look it up. There
 * are accessors only; nothing here checks the expiry against the clock.
 */
package cc.speedin.tv.major2.javaBean;

public class LoginQRCodeInfo {
    private String qrcode;  // 二维码内容
    /**
     * Stored as given; it is 0 until set.
     */
    private long expire;    // 二维码过期时间
    private String tag;     // 二维码检索标识

    public long getExpire() {
        return expire;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getTag() {
        return tag;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

/*
 * Pairs a captcha image with the key it is tied to; both are plain strings set and read through
 * accessors.
 */
package cc.speedin.tv.major2.javaBean;

public class ImageCode {
    private String key;             // 验证码对应key
    private  String picture;            // 验证码图片

    public String getKey() {
        return key;
    }

    public String getPicture() {
        return picture;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}

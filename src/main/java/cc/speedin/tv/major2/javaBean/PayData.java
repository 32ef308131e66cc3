/*
 * Carries the parameters a client uses to start a payment, all as strings set by callers. The
 * fields fall into a block under the WEIXIN marker (strA, prepay id, app id, partner id, package
 * value, nonce, timestamp, sign), three redirect URLs (approval, return, cancel), and a code URL
 * under the WECHAT NATIVE marker. The class fills none of them itself and only stores and returns
 * what it is given. Serializable, since every field is a String.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;

public class PayData implements Serializable {
    // ----------------------------------WEIXIN----------------------------------
    /**
     * 微信参数
     */
    private String strA;
    private String prepayId;
    private String appId;
    private String partnerId;
    private String packageValue;
    private String nonceStr;
    /**
     * Kept as a string rather than a number, so it is passed on exactly as set.
     */
    private String timestamp;
    /**
     * Stored only; nothing here computes or checks it.
     */
    private String sign;

    /**
     * These three URLs sit outside the WEIXIN block and have only plain get and set accessors.
     */
    private String approvalUrl;
    private String returnUrl;
    private String cancelUrl;

    // ----------------------------------WECHAT NATIVE----------------------------------
    private String codeUrl;

    public String getAppId() {
        return appId;
    }

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getStrA() {
        return strA;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApprovalUrl(String approvalUrl) {
        this.approvalUrl = approvalUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Includes sign and every other field, so the printed text holds all the payment parameters.
     */
    @Override
    public String toString() {
        return "PayData{" +
                "strA='" + strA + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", approvalUrl='" + approvalUrl + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", cancelUrl='" + cancelUrl + '\'' +
                ", codeUrl='" + codeUrl + '\'' +
                '}';
    }
}

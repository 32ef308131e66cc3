/*
 * Collects the fields sent as verifyData in a payment verification: signature and signed data, pay
 * account, edition, platform, sign, paypal id, a verification map, description and token. Every
 * field has a setter and none has a getter.
 */
package cc.speedin.tv.major2.entity;

import java.util.Map;

/**
 * The "verifyData" of a PayVerify request.
 */
public class VerifyData {
    private String signature;
    private String signData;
    private String payAccount;
    private String edition;
    private String payPlatform;
    private String sign;
    private String paypalId;
    /**
     * verification maps arbitrary keys to values, so this class does not fix its shape.
     */
    private Map<String, Object> verification;
    private String description;
    private String token;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerification(Map<String, Object> verification) {
        this.verification = verification;
    }
}

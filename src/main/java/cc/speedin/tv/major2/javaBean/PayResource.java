/*
 * Holds payment configuration values: an app id, a client id, a publish key and a Google public
 * key, each a string with a getter and setter. There is no toString, so printing an instance shows
 * only the default object form.
 */
package cc.speedin.tv.major2.javaBean;

public class PayResource {
    private String appId;
    private String clientId;
    private String publishKey;
    private String googlePublicKey;

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }
}

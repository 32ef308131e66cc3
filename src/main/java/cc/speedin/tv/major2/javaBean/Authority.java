/*
 * Carries the credentials and quota of a signed-in user: a token, an auth key, used traffic, the
 * traffic limit and an expiry time, as plain getters and setters with no checks.
 */
package cc.speedin.tv.major2.javaBean;

public class Authority {
    /**
     * token：用户身份验证凭据
     * flowCurrent：当前已使用的流量
     * flowLimit：流量限制
     * expireTime：过期时间
     * authKey：认证Key
     */
    private String token;
    /**
     * Both flow values are longs, and nothing here checks that usage stays under the limit or that
     * either value is non-negative.
     */
    private long flowCurrent;
    private long flowLimit;
    private long expireTime;
    private String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getFlowCurrent() {
        return flowCurrent;
    }

    public long getFlowLimit() {
        return flowLimit;
    }

    public String getToken() {
        return token;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

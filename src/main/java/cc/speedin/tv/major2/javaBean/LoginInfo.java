/*
 * Carries the result of a login. It holds account identity (userId, account, openId, loginType),
 * profile data (nickname, portrait URL, group id and name), the session token, and VIP status with
 * its start and end times and its VIP group list. Every field is a plain value behind a getter and
 * setter with no checks. As a result, isVip and the VIP times are stored independently, and the
 * class never derives one from the other.
 */
package cc.speedin.tv.major2.javaBean;

import cc.speedin.tv.major2.entity.VipGroups;

import java.util.List;

public class LoginInfo {
    private String groupName;
    private int loginType;
    private String openId;
    private String portraitUrl;
    private int groupId;
    private String nickname;
    private long userId;
    private String account;
    /**
     * With accessors isVip and setVip, bean tools see the property name vip while the field itself
     * is isVip.
     */
    private boolean isVip;
    /**
     * toString below includes this value, so printing a LoginInfo writes the token into the
     * output.
     */
    private String token;
    /**
     * vipStartTime and vipEndTime are longs whose unit is not set here; both default to 0.
     */
    private long vipEndTime;
    private long vipStartTime;
    private List<VipGroups> vipGroups;

    public String getAccount() {
        return account;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public List<VipGroups> getVipGroups() {
        return vipGroups;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVipGroups(List<VipGroups> vipGroups) {
        this.vipGroups = vipGroups;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    /**
     * Prints all thirteen fields in declaration order; vipGroups relies on the toString of the
     * list and of VipGroups.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "groupName='" + groupName + '\'' +
                ", loginType=" + loginType +
                ", openId='" + openId + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", groupId=" + groupId +
                ", nickname='" + nickname + '\'' +
                ", userId=" + userId +
                ", account='" + account + '\'' +
                ", isVip=" + isVip +
                ", token='" + token + '\'' +
                ", vipEndTime=" + vipEndTime +
                ", vipStartTime=" + vipStartTime +
                ", vipGroups=" + vipGroups +
                '}';
    }
}

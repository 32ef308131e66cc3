/*
 * Describes one account linked to the user: the account string, a nickname, and two integer codes
 * for account type and login type, each with a plain getter and setter and no validation.
 */
package cc.speedin.tv.major2.javaBean;

public class Bound {
    private String account;
    private String nickname;
    /**
     * 账户类型
     */
    private int accountType;
    /**
     * 登录类型
     */
    private int loginType;

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // The fields print in a different order from their declaration: account, loginType,
        // nickname, then accountType.
        return "Bound{" +
                "account='" + account + '\'' +
                ", loginType=" + loginType +
                ", nickname='" + nickname + '\'' +
                ", accountType=" + accountType +
                '}';
    }
}

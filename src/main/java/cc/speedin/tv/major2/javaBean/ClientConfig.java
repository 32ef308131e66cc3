/*
 * Holds client settings: line expiry and speed-check period, monitoring lists, an OpenVPN probe
 * address, a domain, auto-connection values for free, group and VIP lines, payment platforms, VIP
 * tab and goods categories, and customer-service QQ contacts. Every field is a plain getter and
 * setter pair with no validation and no defaults, so an unset int reads 0 and an unset string
 * reads null. Fields whose names start with a capital letter keep that spelling in their
 * accessors, such as getGoogleList and getAF_MAJOR.
 */
package cc.speedin.tv.major2.javaBean;

public class ClientConfig {
    //临期检测
    private String invisibleFreeLinesExpireDate;    //线路到期时间

    /**
     * An unset value stays 0, and nothing here enforces a positive period.
     */
    private int lineSpeedCheckPeriod;               //线路定点测速间隔(秒)

    //测试IP列表
    private String monitor;

    //测谷歌地图用户列表
    private String monitorUser;

    //OpenVPN 探测地址
    private String openVPNProbeUrl;

    /**
     * Stored as one string; no format is checked.
     */
    private String domain;

    /**
     * These three values, like AutoChoseTestUnSelected, are ints rather than booleans, and each
     * reads 0 until it is set.
     */
    private int autoConnectionLinesFree;
    private int autoConnectionLinesGroup;
    private int autoConnectionLinesVip;
    private int AutoChoseTestUnSelected;

    private String GoogleList;
    /**
     * Several platform numbers would share this one string; no splitting or parsing happens in
     * this class.
     */
    private String payPlatforms;                    //开启的支付平台号

    private String vipTab;
    private int AF_MAJOR;

    //VIP会员商品对应的商品分类ID
    private String VIPGoodsCategoryIds;

    /**
     * The QQ number, the group numbers and the join keys are all strings, so no numeric range
     * applies to them.
     */
    private String customServiceQQ; //客服QQ
    private String customServiceQQGroup;
    private String customServiceQQGroupKey;
    private String videoServiceQQGroup;
    private String videoServiceQQGroupKey;

    public int getAF_MAJOR() {
        return AF_MAJOR;
    }

    public int getAutoChoseTestUnSelected() {
        return AutoChoseTestUnSelected;
    }

    public int getAutoConnectionLinesFree() {
        return autoConnectionLinesFree;
    }

    public int getAutoConnectionLinesGroup() {
        return autoConnectionLinesGroup;
    }

    public int getAutoConnectionLinesVip() {
        return autoConnectionLinesVip;
    }

    public String getCustomServiceQQ() {
        return customServiceQQ;
    }

    public String getCustomServiceQQGroup() {
        return customServiceQQGroup;
    }

    public String getCustomServiceQQGroupKey() {
        return customServiceQQGroupKey;
    }

    public String getDomain() {
        return domain;
    }

    public String getGoogleList() {
        return GoogleList;
    }

    public String getInvisibleFreeLinesExpireDate() {
        return invisibleFreeLinesExpireDate;
    }

    public int getLineSpeedCheckPeriod() {
        return lineSpeedCheckPeriod;
    }

    public String getMonitor() {
        return monitor;
    }

    public String getMonitorUser() {
        return monitorUser;
    }

    public String getOpenVPNProbeUrl() {
        return openVPNProbeUrl;
    }

    public String getPayPlatforms() {
        return payPlatforms;
    }

    public String getVIPGoodsCategoryIds() {
        return VIPGoodsCategoryIds;
    }

    public String getVideoServiceQQGroup() {
        return videoServiceQQGroup;
    }

    public String getVideoServiceQQGroupKey() {
        return videoServiceQQGroupKey;
    }

    public String getVipTab() {
        return vipTab;
    }

    /**
     * Here the parameter has exactly the field's name, so this. is required; without it the
     * parameter would be assigned to itself and the field would keep its old value.
     */
    public void setAF_MAJOR(int AF_MAJOR) {
        this.AF_MAJOR = AF_MAJOR;
    }

    public void setAutoChoseTestUnSelected(int autoChoseTestUnSelected) {
        // No this. is needed: the parameter differs from the field AutoChoseTestUnSelected only in
        // the case of its first letter, and Java names are case-sensitive.
        AutoChoseTestUnSelected = autoChoseTestUnSelected;
    }

    public void setAutoConnectionLinesFree(int autoConnectionLinesFree) {
        this.autoConnectionLinesFree = autoConnectionLinesFree;
    }

    public void setAutoConnectionLinesGroup(int autoConnectionLinesGroup) {
        this.autoConnectionLinesGroup = autoConnectionLinesGroup;
    }

    public void setAutoConnectionLinesVip(int autoConnectionLinesVip) {
        this.autoConnectionLinesVip = autoConnectionLinesVip;
    }

    public void setCustomServiceQQ(String customServiceQQ) {
        this.customServiceQQ = customServiceQQ;
    }

    public void setCustomServiceQQGroup(String customServiceQQGroup) {
        this.customServiceQQGroup = customServiceQQGroup;
    }

    public void setCustomServiceQQGroupKey(String customServiceQQGroupKey) {
        this.customServiceQQGroupKey = customServiceQQGroupKey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGoogleList(String googleList) {
        // The same case difference as above lets the parameter googleList assign the field
        // GoogleList directly.
        GoogleList = googleList;
    }

    public void setInvisibleFreeLinesExpireDate(String invisibleFreeLinesExpireDate) {
        this.invisibleFreeLinesExpireDate = invisibleFreeLinesExpireDate;
    }

    public void setLineSpeedCheckPeriod(int lineSpeedCheckPeriod) {
        this.lineSpeedCheckPeriod = lineSpeedCheckPeriod;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public void setMonitorUser(String monitorUser) {
        this.monitorUser = monitorUser;
    }

    public void setOpenVPNProbeUrl(String openVPNProbeUrl) {
        this.openVPNProbeUrl = openVPNProbeUrl;
    }

    public void setPayPlatforms(String payPlatforms) {
        this.payPlatforms = payPlatforms;
    }

    /**
     * The parameter shares the field's exact name, so this. is what makes the assignment reach the
     * field.
     */
    public void setVIPGoodsCategoryIds(String VIPGoodsCategoryIds) {
        this.VIPGoodsCategoryIds = VIPGoodsCategoryIds;
    }

    public void setVideoServiceQQGroup(String videoServiceQQGroup) {
        this.videoServiceQQGroup = videoServiceQQGroup;
    }

    public void setVideoServiceQQGroupKey(String videoServiceQQGroupKey) {
        this.videoServiceQQGroupKey = videoServiceQQGroupKey;
    }

    public void setVipTab(String vipTab) {
        this.vipTab = vipTab;
    }
}

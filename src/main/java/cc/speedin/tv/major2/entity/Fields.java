package cc.speedin.tv.major2.entity;

import cc.speedin.tv.major2.javaBean.Bound;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.javaBean.PayData;

import java.util.List;

/**
 * The "fields" of a server reply (ServiceData): one class for every reply, each filling its
 * own part. Field names are the JSON names.
 */
public class Fields {
    // ---- 用户 (login, refresh, QR-code login result) ----
    private long userId;
    private String token;
    private String account;
    private String openId;
    private int loginType;
    private long groupId;
    private String groupName;
    private boolean isVip;
    private long vipStartTime;
    private long vipEndTime;
    private List<VipGroups> vipGroups;
    // ---- 权限 (authority, free authority): saved whole and read back as ConnectParam ----
    private String authKey;
    private String cpOrderNo;
    private String ip;    //also the DNS reply
    private int port;
    private String dns;
    private String dnsType;
    private boolean dnsOverTcp;
    private boolean udpOverTcp;
    private String areas;
    private String appTag;
    private long flowLimit;
    private long flowCurrent;
    private String baseTimeStamp;
    private String freeFlowFlag;
    private List<VpnLine> lines;    //also the line list
    // ---- 线路分组 ----
    private List<GroupLine> groups;
    // ---- 客户端配置 (client config) ----
    private String invisibleFreeLinesExpireDate;
    private int lineSpeedCheckPeriod;
    private String monitor;
    private String monitorUser;
    private String openVPNProbeUrl;
    private String domain;
    private int autoConnectionLinesFree;
    private int autoConnectionLinesGroup;
    private int autoConnectionLinesVip;
    private int AutoChoseTestUnSelected;
    private String GoogleList;
    private String payPlatforms;
    private String vipTab;
    private int AF_MAJOR;
    private String VIPGoodsCategoryIds;
    private String customServiceQQ;
    private String customServiceQQGroup;
    private String customServiceQQGroupKey;
    private String videoServiceQQGroup;
    private String videoServiceQQGroupKey;
    // ---- 模块开关 (module control) ----
    private List<String> open;
    // ---- 支付资源 (pay resource) ----
    private String appId;
    private String clientId;
    private String publishKey;
    private String googlePublicKey;
    // ---- 商城 (categories, goods, promotions, coupons) ----
    private List<Category> categorys;
    private List<Goods> goods;
    private List<SalesPromotion> salesPromotions;
    private List<Coupon> coupons;
    // ---- 订单与支付 (order, pay order, order detail) ----
    private long orderId;
    private String orderCode;
    private String salePrice;
    private String currencyName;
    private PayData payData;
    private int status;    //order detail: 2 = paid
    // ---- 绑定账号 ----
    private List<Bound> bound;
    // ---- 登录二维码 ----
    private String qrcode;
    private String tag;
    private long expire;
    // ---- 消息 ----
    private List<MessageDetail> list;
    private Page page;

    public String getAccount() {
        return account;
    }

    public int getAF_MAJOR() {
        return AF_MAJOR;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppTag() {
        return appTag;
    }

    public String getAreas() {
        return areas;
    }

    public String getAuthKey() {
        return authKey;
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

    public String getBaseTimeStamp() {
        return baseTimeStamp;
    }

    public List<Bound> getBound() {
        return bound;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public String getClientId() {
        return clientId;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getCurrencyName() {
        return currencyName;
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

    public String getDns() {
        return dns;
    }

    public String getDnsType() {
        return dnsType;
    }

    public String getDomain() {
        return domain;
    }

    public long getExpire() {
        return expire;
    }

    public long getFlowCurrent() {
        return flowCurrent;
    }

    public long getFlowLimit() {
        return flowLimit;
    }

    public String getFreeFlowFlag() {
        return freeFlowFlag;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public String getGoogleList() {
        return GoogleList;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<GroupLine> getGroups() {
        return groups;
    }

    public String getInvisibleFreeLinesExpireDate() {
        return invisibleFreeLinesExpireDate;
    }

    public String getIp() {
        return ip;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    public int getLineSpeedCheckPeriod() {
        return lineSpeedCheckPeriod;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMonitor() {
        return monitor;
    }

    public String getMonitorUser() {
        return monitorUser;
    }

    public List<String> getOpen() {
        return open;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenVPNProbeUrl() {
        return openVPNProbeUrl;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public long getOrderId() {
        return orderId;
    }

    public Page getPage() {
        return page;
    }

    public PayData getPayData() {
        return payData;
    }

    public String getPayPlatforms() {
        return payPlatforms;
    }

    public int getPort() {
        return port;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public List<SalesPromotion> getSalesPromotions() {
        return salesPromotions;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getVideoServiceQQGroup() {
        return videoServiceQQGroup;
    }

    public String getVideoServiceQQGroupKey() {
        return videoServiceQQGroupKey;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getVIPGoodsCategoryIds() {
        return VIPGoodsCategoryIds;
    }

    public List<VipGroups> getVipGroups() {
        return vipGroups;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public String getVipTab() {
        return vipTab;
    }

    public boolean isDnsOverTcp() {
        return dnsOverTcp;
    }

    public boolean isUdpOverTcp() {
        return udpOverTcp;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAF_MAJOR(int AF_MAJOR) {
        this.AF_MAJOR = AF_MAJOR;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setAutoChoseTestUnSelected(int AutoChoseTestUnSelected) {
        this.AutoChoseTestUnSelected = AutoChoseTestUnSelected;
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

    public void setBaseTimeStamp(String baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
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

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDnsOverTcp(boolean dnsOverTcp) {
        this.dnsOverTcp = dnsOverTcp;
    }

    public void setDnsType(String dnsType) {
        this.dnsType = dnsType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public void setFreeFlowFlag(String freeFlowFlag) {
        this.freeFlowFlag = freeFlowFlag;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public void setGoogleList(String GoogleList) {
        this.GoogleList = GoogleList;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroups(List<GroupLine> groups) {
        this.groups = groups;
    }

    public void setInvisibleFreeLinesExpireDate(String invisibleFreeLinesExpireDate) {
        this.invisibleFreeLinesExpireDate = invisibleFreeLinesExpireDate;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }

    public void setLineSpeedCheckPeriod(int lineSpeedCheckPeriod) {
        this.lineSpeedCheckPeriod = lineSpeedCheckPeriod;
    }

    public void setList(List<MessageDetail> list) {
        this.list = list;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public void setMonitorUser(String monitorUser) {
        this.monitorUser = monitorUser;
    }

    public void setOpen(List<String> open) {
        this.open = open;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenVPNProbeUrl(String openVPNProbeUrl) {
        this.openVPNProbeUrl = openVPNProbeUrl;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public void setPayPlatforms(String payPlatforms) {
        this.payPlatforms = payPlatforms;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setSalesPromotions(List<SalesPromotion> salesPromotions) {
        this.salesPromotions = salesPromotions;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdpOverTcp(boolean udpOverTcp) {
        this.udpOverTcp = udpOverTcp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideoServiceQQGroup(String videoServiceQQGroup) {
        this.videoServiceQQGroup = videoServiceQQGroup;
    }

    public void setVideoServiceQQGroupKey(String videoServiceQQGroupKey) {
        this.videoServiceQQGroupKey = videoServiceQQGroupKey;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVIPGoodsCategoryIds(String VIPGoodsCategoryIds) {
        this.VIPGoodsCategoryIds = VIPGoodsCategoryIds;
    }

    public void setVipGroups(List<VipGroups> vipGroups) {
        this.vipGroups = vipGroups;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public void setVipTab(String vipTab) {
        this.vipTab = vipTab;
    }

    /**
     * 分页信息 of a list reply.
     */
    public static class Page {
        private int current;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }
    }
}

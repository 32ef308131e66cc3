/*
 * Serves as the "fields" object of every server reply; each request fills only its own group, and
 * Gson sets the fields by name. A key missing from a reply leaves numbers at 0, booleans false,
 * and strings and lists null, so readers must check. AuthUtils saves parts of it to preferences;
 * the authority group is saved whole and read back as ConnectParam, so those names must match
 * ConnectParam's.
 */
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
    /**
     * Also needed by the authority reply: AuthUtils.isParamValid requires both token and authKey.
     */
    private String token;
    private long groupId;
    private String groupName;
    /**
     * The JSON key is "isVip"; Gson uses the field name, not the getter.
     */
    private boolean isVip;
    private long vipEndTime;
    /**
     * saveUserInfo keeps only the first element and checks for null and empty.
     */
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
    private String domain;
    /**
     * These three counts are saved as ints by AuthUtils.saveServiceConfig.
     */
    private int autoConnectionLinesFree;
    private int autoConnectionLinesGroup;
    private int autoConnectionLinesVip;
    /**
     * Tested by UserCache.isGooglePayEnabled for the text GOOGLE.
     */
    private String payPlatforms;
    // ---- 模块开关 (module control) ----
    private List<String> open;
    // ---- 支付资源 (pay resource) ----
    private String googlePublicKey;
    // ---- 商城 (categories, goods, promotions, coupons) ----
    private List<Category> categorys;
    /**
     * Goods come from the javaBean package, not this entity package.
     */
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
    /**
     * Set only by list replies; null elsewhere.
     */
    private Page page;

    public int getAutoConnectionLinesFree() {
        return autoConnectionLinesFree;
    }

    public int getAutoConnectionLinesGroup() {
        return autoConnectionLinesGroup;
    }

    public int getAutoConnectionLinesVip() {
        return autoConnectionLinesVip;
    }

    public List<Bound> getBound() {
        return bound;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * Saved as server_dynamic_host. When it is empty, UserCache.getServerHost uses the built-in
     * host.
     */
    public String getDomain() {
        return domain;
    }

    public long getExpire() {
        return expire;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * Encrypted by savePaySettings before it is stored.
     */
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

    public String getIp() {
        return ip;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public List<String> getOpen() {
        return open;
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

    /**
     * Saved with getUserId by saveUserInfo; UserCache's getters return them until logout.
     */
    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    /**
     * May be null when the reply has no groups.
     */
    public List<VipGroups> getVipGroups() {
        return vipGroups;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * The only setter, so categories are the only part a caller can replace after parsing.
     */
    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    /**
     * 分页信息 of a list reply.
     */
    public static class Page {
        private int current;

        public int getCurrent() {
            return current;
        }
    }
}

/*
 * Builds the request URLs and shared request parameters for the app's web service. getFullUrl
 * joins a base URL with the relative path that getPath picks for a UrlTypeEnum. Every endpoint
 * except ClientConf takes its base from the host cached by UserCache, while ClientConf always uses
 * the fixed WS_BASE_URL. getHtmlUrl maps HtmlUrlEmum values to fixed web pages, and
 * buildCommonParams supplies a fresh timestamp, language and random nonce for each request.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ServicePath {

    /**
     * 生产环境
     */
    public static final String WS_BASE_URL = System.getProperty("speedin.server", "http://ws.service.example/");

    /**
     * 测试环境
     */
    public static final String DEV_WS_BASE_URL = "http://devws.service.example/";

    /**
     * 构建通用参数
     *
     * @param context 上下文
     * @return 公共参数
     */
    public static Map<String, Object> buildCommonParams(Context context) {
        // A new map is created on every call, so callers can add their own parameters without
        // affecting other requests.
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("time", DateTimeUtil.currentTimestamp());
        commonParams.put("lang", CommonUtils.getLanguage(context));
        // The nonce is regenerated per call, giving each request its own eight-digit value.
        commonParams.put("nonce", randomDigits(8));
        return commonParams;
    }

    /**
     * 生成指定位数的随机数
     * @param length 随机数位数
     * @return 长度为length的随机数
     */
    public static String randomDigits(int length) {
        // A length of zero or less skips the loop and returns an empty string.
        String result = "";
        // A new SecureRandom is built on each call, so the digits do not depend on any shared
        // generator state.
        Random r = new SecureRandom();
        for (int i = 0; i < length; i++) {
            // nextInt(10) yields 0 to 9 per position, and the result is kept as text so leading
            // zeros survive: "04718253" stays eight characters long.
            result += String.valueOf(r.nextInt(10));
        }
        return result;

    }

    /**
     * HTML地址类型
     */
    public enum HtmlUrlEmum {
        /**
         * 用户帮助
         */
        UserHelp,
        /**
         * 隐私协议
         */
        PrivateProtocol,
        /**
         * 用户协议
         */
        UserAgreement,
        /**
         * 如何成为VIP
         */
        HowToBeVip,
        /**
         * 新手专享
         */
        NewComerAward
    }

    /**
     * 接口路径枚举
     */
    public enum UrlTypeEnum {
        /**
         * 账号登录
         */
        UserLogin,
        /**
         * 随缘登录
         */
        CasualLogin,
        /**
         * 忘记密码
         */
        ForgetPassword,
        /**
         * 绑定邮箱
         */
        BindEmail,
        /**
         * 获取所有vpn线路
         */
        VpnLines,
        /**
         * 检查更新
         */
        CheckUpdate,
        /**
         * 给邮箱发送验证码
         */
        VerifyEmailCode,
        /**
         * 忘记密码的 更新密码
         */
        ForgetUpdatePassword,
        /**
         * 使用充值码
         */
        UseCoupon,
        /**
         * 赠送时长
         */
        GiveCouponGift,
        /**
         * 获取授权列表
         */
        InVpnAuthority,
        /**
         * 我的消息
         */
        MyMessage,
        /**
         * 已读消息
         */
        ReadMessage,
        /**
         * 未读消息
         */
        CountUnread,
        /**
         * 更换邮箱
         */
        ChangeEmail,
        /**
         * 注销登录
         */
        Logout,
        /**
         * 修改密码
         */
        ChangePassword,
        /**
         * 请求分享消息
         */
        ShareMsg,
        /**
         * 分享成功
         */
        Share,
        /**
         * 模块状态检查
         */
        ModuleControl,
        /**
         * 签到
         */
        CheckIn,
        /**
         * 签到历史
         */
        CheckInHistory,
        /**
         * 推荐应用
         */
        AppFlat,
        /**
         * 刷新主机ip
         */
        Refresh,
        /**
         * 通知自己应用被推荐
         */
        NotifyRecommendApp,
        /**
         * SA服务器
         */
        SaServer,
        /**
         * SA配置
         */
        SaConfigure,
        /**
         * 获取所有vpn免费线路
         */
        FreeAuthority,

        /**
         * ClientConf is the only constant that getFullUrl resolves against WS_BASE_URL instead of
         * the cached server host, so it can be fetched before any host is known.
         */
        ClientConf,
        /**
         * 分类列表
         */
        CategoryList,
        /**
         * 商品列表
         */
        GoodsList,
        /**
         * 查询正在起作用促销活动
         */
        SelectSalesPromotion,
        /**
         * 选取现金券列表
         */
        CouponsCashSelect,
        /**
         * 下单
         */
        PlaceOrder,
        /**
         * 获取支付参数
         */
        PayOrder,
        /**
         * 获取第三方平台的资源
         */
        PayResource,
        /**
         * 支付校验
         */
        PayVerify,
        /**
         * 取消订单
         */
        OrderCancel,
        /**
         * 订单详情
         */
        OrderDetail,
        /**
         * 获取汇率
         */
        exchangeRate,
        /**
         * 二维码图片
         */
        qrCodeImg,
        /**
         * Maps to USER_ID_LOGIN_RESULT_PATH in getPath.
         */
        userIdLoginResult,

        /**
         * Each new constant needs a matching case in getPath, or it resolves to an empty path.
         */
        BoundList
    }


    /**
     * 获取请求的完整URL
     *
     * @param context 上下文
     * @param ute     请求枚举
     * @return 完整URL
     */
    public static String getFullUrl(Context context, UrlTypeEnum ute) {
        // No slash is inserted on this branch, so a value given through the speedin.server
        // property must end with "/" itself to join correctly with the path.
        if (ute == UrlTypeEnum.ClientConf) {
            return ServicePath.WS_BASE_URL.concat(getPath(ute));
        }
        // All other endpoints use whatever host UserCache currently holds, so the same enum can
        // point at different servers over time.
        String baseUrl = UserCache.getInstance().getServerHost(context);
        if (baseUrl.endsWith("/")) {
            return baseUrl.concat(getPath(ute));
        } else {
            return baseUrl.concat("/").concat(getPath(ute));
        }
    }

    /**
     * 获取HTML URL
     *
     * @param context 上下文
     * @param emum    HtmlEnum
     * @return HtmlUrl
     */
    public static String getHtmlUrl(Context context, HtmlUrlEmum emum) {
        // Each page type maps to one fixed address, which is the zh-cn or cn variant where
        // language variants exist; the context is not consulted for the language.
        switch (emum) {
            case UserHelp:
                return HELP_ZH_CN_URL;
            case PrivateProtocol:
                return PRIVACY_POLICY_URL;
            case UserAgreement:
                return AGREEMENT_CN_URL;
            case HowToBeVip:
                return HOW_TO_BE_VIP_CN_URL;
            case NewComerAward:
                return NEWCOMER_AWARD_CN_URL;
        }
        // Reached only by an enum constant that has no case above; a null argument instead throws
        // NullPointerException at the switch.
        return "";
    }

    /**
     * @param ute URL枚举
     * @return 获取各接口路径
     */
    public static String getPath(UrlTypeEnum ute) {
        // Maps an endpoint enum to its relative path; the result is meant to be appended to a base
        // URL, as getFullUrl does.
        switch (ute) {
            case UserLogin:
                return USER_LOGIN_PATH;
            case CasualLogin:
                return CASUAL_LOGIN_PATH;
            case VpnLines:
                return VPN_LINES_PATH;
            case CheckUpdate:
                return CHECK_UPDATE_PATH;
            case VerifyEmailCode:
                return VERIFY_EMAIL_CODE_PATH;
            case UseCoupon:
                return USE_COUPON_PATH;
            case GiveCouponGift:
                return GIVE_COUPON_GIFT_PATH;
            case InVpnAuthority:
                return IN_VPN_AUTHORITY_PATH;
            case ForgetPassword:
                return FORGET_PASSWORD_PATH;
            case ForgetUpdatePassword:
                return FORGET_UPDATE_PASSWORD_PATH;
            case MyMessage:
                return MESSAGE_QUERY_PATH;
            case ReadMessage:
                return MESSAGE_READ_PATH;
            case CountUnread:
                return MESSAGE_COUNT_UNREAD_PATH;
            case ChangeEmail:
                return CHANGE_ACCOUNT_PATH;
            case Logout:
                return LOGOUT_PATH;
            case BindEmail:
                return BIND_EMAIL_PATH;
            case ChangePassword:
                return UPDATE_PASSWORD_PATH;
            case ShareMsg:
                return SHARE_MSG_PATH;
            case Share:
                return SHARE_PATH;
            case ModuleControl:
                return MODULE_CHECK_PATH;
            case CheckIn:
                return CHECK_IN_PATH;
            case CheckInHistory:
                return CHECK_IN_HISTORY_PATH;
            case AppFlat:
                return APP_FLAT_LIST_PATH;
            case Refresh:
                return REFRESH_PATH;
            // Unlike the other relative paths, this one has no "v4/" prefix.
            case NotifyRecommendApp:
                return NOTIFY_SELF_PATH;
            // These two cases return complete URLs with their own host and query string, not
            // relative paths.
            case SaServer:
                return SA_SERVER_URL;
            case SaConfigure:
                return SA_CONFIG_URL;
            case FreeAuthority:
                return FREE_AUTHORITY_PATH;

            // CLIENT_CONF_PATH is joined with WS_BASE_URL by getFullUrl, not with the cached host.
            case ClientConf:
                return CLIENT_CONF_PATH;
            case CategoryList:
                return CATEGORY_LIST_PATH;
            case GoodsList:
                return GOODS_LIST_PATH;
            case SelectSalesPromotion:
                return SELECT_SALES_PROMOTION_PATH;
            case CouponsCashSelect:
                return COUPONS_CASH_SELECT_PATH;
            case PlaceOrder:
                return PLACE_ORDER_PATH;
            case PayOrder:
                return PAY_ORDER_PATH;
            case PayResource:
                return PAY_RESOURCE_PATH;
            case PayVerify:
                return PAY_VERIFY_PATH;
            case OrderCancel:
                return ORDER_CANCEL_PATH;
            case OrderDetail:
                return ORDER_DETAIL_PATH;
            case exchangeRate:
                return EXCHANGE_RATE_PATH;
            case qrCodeImg:
                return QR_CODE_PATH;
            case userIdLoginResult:
                return USER_ID_LOGIN_RESULT_PATH;
            case BoundList:
                return BOUND_LIST_PATH;
        }
        // Any constant without a case gets an empty path, so getFullUrl would then return just the
        // base URL.
        return "";
    }

    /**
     * 用户登录接口路径
     */
    private static final String USER_LOGIN_PATH = "v4/user/login.do";

    /**
     * 随缘登录接口路径
     */
    private static final String CASUAL_LOGIN_PATH = "v4/user/guest/session.do";
    /**
     * 注册接口路径
     */
    private static final String REGIST_PATH = "v4/user/regist.do";
    /**
     * 忘记密码的接口路径
     */
    private static final String FORGET_PASSWORD_PATH = "v4/user/forgetPassword.do";
    /**
     * 忘记密码的修改接口路径
     */
    private static final String FORGET_UPDATE_PASSWORD_PATH = "v4/user/forgetUpdatePassword.do";
    /**
     * 绑定邮箱的接口路径
     */
    private static final String BIND_EMAIL_PATH = "v4/user/account/bindEmail.do";
    /**
     * 得到vpn线路的接口路径
     */
    private static final String VPN_LINES_PATH = "v4/invpn/getLines.do";

    /**
     * 免费的vpn线路接口路径
     */
    private static final String FREE_AUTHORITY_PATH = "v4/invpn/getFreeAuthority.do";

    /**
     * 检查更新的接口路径
     */
    private static final String CHECK_UPDATE_PATH = "v4/client/versionCheck.do";
    /**
     * 向邮箱发送验证码的接口路径
     */
    private static final String VERIFY_EMAIL_CODE_PATH = "v4/user/verificationMail.do";
    /**
     * 运用充值码接口路径
     */
    private static final String USE_COUPON_PATH = "v4/coupon/consume.do";
    /**
     * 赠送支付  走的还是充值码赠送
     */
    private static final String GIVE_COUPON_GIFT_PATH = "v4/coupon/gift.do";

    /**
     * 得到vpn授权列表的接口路径
     */
    private static final String IN_VPN_AUTHORITY_PATH = "v4/invpn/getAuthority.do";
    /**
     * 我的消息的接口路径
     */
    private static final String MESSAGE_QUERY_PATH = "v4/message/query.do";

    /**
     * 已读消息的接口路径
     */
    private static final String MESSAGE_READ_PATH = "v4/message/read.do";
    /**
     * 得到未阅读消息的数量的接口路径
     */
    private static final String MESSAGE_COUNT_UNREAD_PATH = "v4/message/countUnread.do";
    /**
     * 更换邮箱的接口路径
     */
    private static final String CHANGE_ACCOUNT_PATH = "v4/user/changeAccount.do";
    /**
     * 注销接口路径
     */
    private static final String LOGOUT_PATH = "v4/user/logout.do";
    /**
     * 修改密码的接口路径
     */
    private static final String UPDATE_PASSWORD_PATH = "v4/user/updatePassword.do";

    /**
     * 请求分享消息的接口路径
     */
    private static final String SHARE_MSG_PATH = "v4/share/shareMsg.do";

    /**
     * 分享成功的接口路径
     */
    private static final String SHARE_PATH = "v4/share/share.do";

    /**
     * 得到服务控制的接口路径
     */
    private static final String MODULE_CHECK_PATH = "v4/client/moduleCheck.do";

    /**
     * 签到
     */
    private static final String CHECK_IN_PATH = "v4/user/checkin.do";

    /**
     * 签到历史
     */
    private static final String CHECK_IN_HISTORY_PATH = "v4/user/checkin/history.do";

    /**
     * 推荐应用
     */
    private static final String APP_FLAT_LIST_PATH = "v4/appflat/list.do";

    /**
     * 刷新主机地址
     */
    private static final String REFRESH_PATH = "v4/user/refresh.do";

    /**
     * 应用推荐通知
     */
    private static final String NOTIFY_SELF_PATH = "appflat/notifySelf.do";

    /**
     * 获取用户登录结果
     */
    private static final String USER_ID_LOGIN_RESULT_PATH = "v4/user/userIdLoginResult.do";


    /**
     * 用户帮助H5页
     */
    private static final String HELP_ZH_CN_URL = "http://www.service.example/faq/android-zh-cn.html";
    /**
     * The en and zh-tw help pages share the zh-cn address pattern and differ only in the language
     * suffix of the file name.
     */
    private static final String HELP_EN_URL = "http://www.service.example/faq/android-en.html";
    private static final String HELP_ZH_TW_URL = "http://www.service.example/faq/android-zh-tw.html";

    /**
     * 免责声明H5页
     */
    private static final String AGREEMENT_CN_URL = "http://www.service.example/faq/agreement-cn.html";
    /**
     * English and Traditional Chinese versions of the agreement page, named with the same suffix
     * scheme as AGREEMENT_CN_URL.
     */
    private static final String AGREEMENT_EN_URL = "http://www.service.example/faq/agreement-en.html";
    private static final String AGREEMENT_TW_URL = "http://www.service.example/faq/agreement-tw.html";

    /**
     * 官网隐私协议H5页
     */
    private static final String PRIVACY_POLICY_URL = "http://www.service.example/privacypolicy.html";

    /**
     * 如何成为VIP
     */
    private static final String HOW_TO_BE_VIP_CN_URL = "http://www.service.example/ad/howBecomeVIP-cn.html";
    /**
     * English and Traditional Chinese versions of the VIP guide page, differing from the cn one
     * only by file-name suffix.
     */
    private static final String HOW_TO_BE_VIP_EN_URL = "http://www.service.example/ad/howBecomeVIP-en.html";
    private static final String HOW_TO_BE_VIP_TW_URL = "http://www.service.example/ad/howBecomeVIP-tw.html";

    /**
     * 推广页面广告图片地址
     */
    public static final String AD_IMAGE_URL = "http://www.service.example/img/ad/rag_buxiansu/rag_buxiansu.png";

    /**
     * 新手专享H5
     */
    private static final String NEWCOMER_AWARD_CN_URL = "http://www.service.example/vip/7Days-cn.html";
    /**
     * English and Traditional Chinese versions of the newcomer page, following the same -en and
     * -tw naming as the other pages.
     */
    private static final String NEWCOMER_AWARD_EN_URL = "http://www.service.example/vip/7Days-en.html";
    private static final String NEWCOMER_AWARD_TW_URL = "http://www.service.example/vip/7Days-tw.html";

    /**
     * 神策服务器地址
     */
    private static final String SA_SERVER_URL = "http://event.service.example/ta?project=procuction2";
    /**
     * 神策Config地址
     */
    private static final String SA_CONFIG_URL = "http://uploadlogsensors.service.example/config/?project=procuction2";

    /**
     * 客户端(分端)配置
     */
    private static final String CLIENT_CONF_PATH = "v4/client/conf.do";
    /**
     * 根品类接口
     */
    private static final String ROOT_CATEGORY_PATH = "v4/goods/rootCategory.do";
    /**
     * 品类列表接口
     */
    private static final String CATEGORY_LIST_PATH = "v4/mall/goodsCategory/list.do";
    /**
     * 商品列表接口
     */
    private static final String GOODS_LIST_PATH = "v4/mall/goods/list.do";

    /**
     *查询促销活动
     */
    private static final String SELECT_SALES_PROMOTION_PATH = "v4/mall/salespromotion/select.do";

    /**
     * 选取现金券
     */
    private static final String COUPONS_CASH_SELECT_PATH = "v4/mall/coupons/cash/select.do";
    /**
     * 下单接口
     */
    private static final String PLACE_ORDER_PATH = "v4/mall/order.do";

    /**
     * 获取支付参数
     */
    private static final String PAY_ORDER_PATH = "v4/pay/payOrder.do";

    /**
     * 获取第三方平台支付所需资源
     */
    private static final String PAY_RESOURCE_PATH = "v4/pay/resource.do";

    /**
     * 支付校验
     */
    private static final String PAY_VERIFY_PATH= "v4/pay/payVerify.do";

    /**
     * 取消订单
     */
    private static final String ORDER_CANCEL_PATH = "v4/mall/order/cancel.do";

    /**
     * 订单详情
     */
    private static final String ORDER_DETAIL_PATH = "v4/mall/order/detail.do";

    /**
     * 汇率接口
     */
    private static final String EXCHANGE_RATE_PATH = "v4/pay/exchangeRate.do";

    /**
     * 二维码图片
     */
    private static final String QR_CODE_PATH = "v4/utils/qrcode.do";

    /**
     * 已绑定账号列表
     */
    private static final String BOUND_LIST_PATH = "v4/user/account/bound/list.do";

}

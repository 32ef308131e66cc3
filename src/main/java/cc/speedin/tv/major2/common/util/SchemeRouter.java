package cc.speedin.tv.major2.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.ui.UserInfoActivity;
import cc.speedin.tv.major2.ui.WebActivity;
import cc.speedin.tv.major2.ui.intelligentmodel.EditAccelerateAppsAty2;
import cc.speedin.tv.major2.ui.intelligentmodel.IntelligentModelMainAty;
import cc.speedin.tv.major2.ui.message.MessageDetailActivity;
import cc.speedin.tv.major2.ui.message.MyMsgActivity;
import cc.speedin.tv.major2.ui.user.ChangeMailActivity;
import cc.speedin.tv.major2.ui.user.ChangePasswordActivity;
import cc.speedin.tv.major2.ui.user.ForgetPasswordActivity;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.ui.vpnline.SelectServiceActivity;

public class SchemeRouter {
	private static final String TAG = "SchemeRouter";
	/**
	 * Intent extra key under which startActivityWithClass passes the routed URL string to the
	 * started screen.
	 */
	public static final String EXTRA_MESSAGE_INFO = "MessageInfo";

	/** Speedin 首页 Frame */
	public static final String URL_HOME = "speedin://home";
	/** Speedin 商城 Frame */
	public static final String URL_SHOP = "speedin://shop";
	/**
	 * 发现<br>
	 * "speedin://find";
	 */
	private static final String URL_FIND = "speedin://find";
	/**
	 * 收藏<br>
	 * "speedin://collect";
	 */
	private static final String URL_COLLECT = "speedin://collect";
	/**
	 * 购物车<br>
	 * speedin://cart
	 */
	private static final String URL_CART = "speedin://cart";
	
	/**
	 * 所有分类<br>
	 * speedin://allCategory
	 */
	private static final String URL_ALL_CATEGORY = "speedin://allCategory";
	/**
	 * 分类搜索<br>
	 * speedin://category?
	 */
	public static final String URL_CATEGORY = "speedin://category?";
	/**
	 * 标签搜索<br>
	 * speedin://tag
	 */
	public static final String URL_TAG = "speedin://tag";
	/**
	 * 商品详情<br>
	 * speedin://goodsdetail
	 */
	public static final String URL_GOODS_DETAIL = "speedin://goodsdetail";
	/**
	 * 我的订单<br>
	 * speedin://myOrder
	 */
	private static final String URL_MY_ORDER = "speedin://myOrder";
	/**
	 * 订单详情<br>
	 * speedin://orderdetail?
	 */
	private static final String URL_ORDER_DETAIL = "speedin://orderdetail?";
	/**
	 * 签到<br>
	 * speedin://checkIn
	 */
	public static final String URL_CHECK_IN = "speedin://checkIn";

	/**
	 * 视频<br>
	 * speedin://video
	 */
	private static final String URL_VIDEO = "speedin://video";
	/**
	 * 我的Vip<br>
	 * speedin://myVip
	 */
	public static final String URL_MY_VIP = "speedin://myVip";
	/**
	 * 购物客服<br>
	 * speedin://service
	 */
	public static final String URL_SERVICE = "speedin://service";

	/** 注册页面:**/
	public static final String URL_SIGNUP = "speedin://signup";
	/** 添加收货地址:**/
	public static final String URL_ADD_ADDRESS = "speedin://addAddress";
	/** 收货地址列表:**/
	public static final String URL_ADDRESS_LIST = "speedin://addressList";

	/*****************************************************************/
	/*** 用于 SchemeRouter 跳转解析 **/
	/*****************************************************************/

	/** speedin 打头的跳转地址 */
	private static final String URL_SCHEME = "speedin://";
	/** http 打头的协议跳转地址 */
	private static final String HTTP_SCHEME = "http";
	/*** 交给系统打开网页 **/
	public static final String URL_BROWSER = "speedin://browser?";

	/**
	 * 按 speedin:// 或 http 地址跳转
	 */
	public static void openUrl(Context context, String scheme, String webtitle) {

		if(context == null)
			return;

		if(scheme != null) {
			if(scheme.startsWith(URL_SCHEME)) {
				navigate(context, scheme);
			} else if(scheme.startsWith(HTTP_SCHEME)) {
				// The "http" prefix test also accepts "https" links.
				Intent intent = new Intent(context, WebActivity.class);

				intent.putExtra("web_title", webtitle);
				AppLogger.logDebug(TAG, "add url:" + scheme);
				intent.putExtra("web_url", scheme);
				// NEW_TASK lets a Context that is not an Activity start the page; CLEAR_TOP closes
				// any screens above an existing WebActivity in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 导航url
	 * 
	 * @param context
	 *            若在activity中 this 即可
	 * @param url
	 * @param web_title
	 *            网页标题
	 */
	public static void navigateWithTitle(Context context, String url, String web_title) {

		AppLogger.logDebug(TAG, "要跳转的地址是：url=" + url);
		// A null or empty URL is only logged. The fixed addresses below must equal the whole URL,
		// ignoring case, so a URL with a trailing query string goes on to the substring tests
		// further down.
		if(!TextUtils.isEmpty(url)) {
			// Speedin 有底部菜单的页面
			if(URL_HOME.equalsIgnoreCase(url)) {

			} else if("speedin://lines".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, SelectServiceActivity.class);
			} else if("speedin://proxyMode".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, IntelligentModelMainAty.class);
			} else if("speedin://editAccelerationApp".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, EditAccelerateAppsAty2.class);
			} else if("speedin://mine".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, UserInfoActivity.class);
			} else if(URL_SHOP.equalsIgnoreCase(url)) {

			} else if(URL_VIDEO.equalsIgnoreCase(url)) {

			} else if(URL_FIND.equalsIgnoreCase(url)) {

			}
			else if(URL_MY_VIP.equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, MyVipActivity.class);
			}
			// ///////////////////// Begin - 相关活动入口 /////////////////////////////
			else if("speedin://activityCode".equalsIgnoreCase(url)) {

			} else if("speedin://Invite".equalsIgnoreCase(url)) {

			}
			// ///////////////////// End - 相关活动入口 /////////////////////////////
			// 设置
			else if("speedin://setting".equalsIgnoreCase(url)) {

			}
			// 登陆(注册)
			else if("speedin://login".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, LoginActivity.class);
			}
			//注册
			else if(URL_SIGNUP.equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, LoginActivity.class);
			}
			// 找回密码
			else if("speedin://forgetPwd".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, ForgetPasswordActivity.class);
			}
			// 修改邮箱
			else if("speedin://changeMail".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, ChangeMailActivity.class);
			}
			// 更改密码
			else if("speedin://changePwd".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, ChangePasswordActivity.class);
			}
			// 促销优惠券
			else if("speedin://myCoupons".equalsIgnoreCase(url)) {

			}
			// 我的消息
			else if("speedin://myMessage".equalsIgnoreCase(url)) {
				startActivityWithClass(context, url, MyMsgActivity.class);
			}
			// 个人资料
			else if("speedin://personal".equalsIgnoreCase(url)) {

			}
			// 分享
			else if("speedin://dailyShare".equalsIgnoreCase(url)) {
			}
			// 我的订单
			else if(URL_MY_ORDER.equalsIgnoreCase(url)) {
			}
			// 签到
			else if(URL_CHECK_IN.equalsIgnoreCase(url)) {
			}
			// Speedin 活动专区
			else if("speedin://huodong".equalsIgnoreCase(url)) {
			}
			// 收藏
			else if(URL_COLLECT.equalsIgnoreCase(url)) {
			}
			// 购物车
			else if(URL_CART.equalsIgnoreCase(url)) {
			}
			// 所有分类
			else if(URL_ALL_CATEGORY.equalsIgnoreCase(url)) {
			}
			// 购物客服
			else if(URL_SERVICE.equalsIgnoreCase(url)) {
			}
			// 增加收货地址
			else if(URL_ADD_ADDRESS.equalsIgnoreCase(url)) {
			}
			// 返回收货地址列表
			else if(URL_ADDRESS_LIST.equalsIgnoreCase(url)) {
			}
	
			// 打开 Browser
			else if(url.contains(URL_BROWSER)) {
				openBrowserUrl(context, url);
			} else
			// 我的消息详情
			if(url.toLowerCase().contains("speedin://mymessagedetail")) {
				// Lowercasing makes the match case-insensitive; the detail screen receives the
				// full URL, parameters included, in EXTRA_MESSAGE_INFO.
				startActivityWithClass(context, url, MessageDetailActivity.class);
			}
			// 跳转网页页面
			else if(url.toLowerCase().contains("speedin://web")) {
				String u = url.replaceAll("[\"']", "");
				int index = u.indexOf("=");
				if(index > 0) {
					if(index < u.length()) {
						index++;
						u = u.substring(index);
					}
				}
				AppLogger.logDebug(TAG, "u:" + u);
				openUrl(context, u, web_title);
			}
			// 跳转网页 -
			else if(url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) {

				Intent intent = new Intent(context, WebActivity.class);

				// A null or empty title falls back to "SpeedIn", which is what a call through
				// navigate produces.
				intent.putExtra("web_title", TextUtils.isEmpty(web_title) ? "SpeedIn" : web_title);
				intent.putExtra("web_url", url);
				context.startActivity(intent);

			}
			// 跳转订单详情
			else if(url.toLowerCase().contains("speedin://orderdetail?")) {
			}
			// 分类
			else if(url.toLowerCase().contains("speedin://category?")) {
			}
			// 标签
			else if(url.toLowerCase().contains("speedin://tag")) {
			}
			// 启动产品详情
			else if(url.toLowerCase().contains("speedin://goodsdetail")) {
			}
		}
	}

	/**
	 * 交给系统 ACTION_VIEW 打开
	 * 
	 * @param context
	 * @param url
	 */
	private static void openExternalView(Context context, String url) {
		if(url == null)
			return;
		try {
			// Hands the URL to whatever app handles ACTION_VIEW for it; NEW_TASK is added because
			// the context may not be an Activity, and any exception from the start, such as no
			// matching app, is caught and dropped.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch(Exception e) {

		}
	}

	/**
	 * <目标浏览器 http url>
	 * 
	 * @param context
	 * @param url
	 */
	private static void openBrowserUrl(Context context, String url) {

		String u = url.replaceAll("[\"']", "");
		int index = u.indexOf("=");
		if(index > 0) {
			if(index < u.length()) {
				index++;
				u = u.substring(index);
			}
		}
		AppLogger.logDebug(TAG, "0u:" + u);
		openExternalView(context, u);
	}

	/*****************************************************************/
	/*** END : 用于 SchemeRouter 跳转解析 **/
	/*****************************************************************/

	/**
	 * <具体的页面跳转逻辑>
	 * 
	 * @param context
	 */
	private static void startActivityWithClass(Context context, String messageInfo, Class<? extends Activity> aty) {

		// Every in-app screen opened by navigateWithTitle comes through here, with the original
		// URL as the "MessageInfo" extra and the same CLEAR_TOP and NEW_TASK flags as the web page
		// in openUrl, so screens above an existing instance of the target in the task are closed.
		AppLogger.logDebug(TAG, "aty name:" + aty.getName());

		Intent intent = new Intent();
		intent.putExtra(EXTRA_MESSAGE_INFO, messageInfo);
		intent.setClass(context, aty);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void navigate(Context context, String url) {
		// Routes without a page title, so a plain web link reached this way is titled "SpeedIn".
		navigateWithTitle(context, url, null);
	}
}

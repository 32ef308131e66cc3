/*
 * Builds request parameter maps, sends them to the backend through an HttpApiClient and turns JSON
 * replies into ServiceData, RepMsg or ConnectParam results. Most calls go through requestService,
 * which adds time, lang and nonce via addCommonParams before posting. Several methods cache
 * results or timestamps in shared preferences so later calls can skip the network or pick up
 * settings. The asynchronous methods run on CachedThreadPool and report back through an Android
 * Handler using integer what codes. requestModuleControl chains into loadBannerCarousel and
 * requestMessageList on the same worker thread.
 */
package cc.speedin.tv.major2.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.common.net.HttpApiClient;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AppStateUtils;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.Category;
import cc.speedin.tv.major2.entity.ConnectParam;
import cc.speedin.tv.major2.entity.Fields;
import cc.speedin.tv.major2.entity.MessageDetail;
import cc.speedin.tv.major2.entity.RepMsg;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与服务器通信的业务类
 */
public class BackendService {

	private static final String TAG = "BackendService";
	/**
	 * One client per BackendService instance, used by every request method here, including the
	 * runnables that resolveDnsHosts and requestModuleControl start on pool threads.
	 */
	private HttpApiClient netClient = null;

	public BackendService() {
		netClient = new HttpApiClient();
	}

	/**
	 * 请求banner 轮播图
	 */
	private void loadBannerCarousel(Context context){
		// This map reaches loadAppFlat, which sends it without addCommonParams, so only
		// buildCommonParams' entries plus the ones set here are sent.
		Map<String, Object> params = ServicePath.buildCommonParams(context);
		params.put("position", "200");
		params.put("page", "1");
		params.put("pageSize", "50");
		params.put("os", "ANDROID");
		params.put("clientVersion", DeviceInfoUtils.getVersionName(context));
		params.put("edition", "TVGG1");
		if(UserCache.getInstance().isLoggedIn(context)){
			params.put("userId",UserCache.getInstance().getUserId(context));
			params.put("token",UserCache.getInstance().getToken(context));
		}
		// The request is made only when the stored carousel_advertising flag is true, which
		// defaults to false. Otherwise the method does nothing beyond building the map.
		if(CommonUtils.getBooleanPreference(context,"carousel_advertising",false)){
			AppLogger.logDebug(TAG,"广告模块打开 开启广告轮播请求 position === 200");
			loadAppFlat(context, params);
		}

	}

	private static String randomNonce() {
		// Drops the decimal point from Math.random() and keeps characters 1 to 8, e.g. 0.123456789
		// gives "0123456789" and then "12345678".
		return String.valueOf(Math.random()).replace(".", "").substring(1, 9);
	}

	/**
	 * 调用 AppFlat 接口
	 * @param context
	 * @param params
	 */
	private void loadAppFlat(Context context,Map<String, Object> params) {
		AppLogger.logError(TAG, "调用 AppFlat 接口");
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, ServicePath.UrlTypeEnum.AppFlat), params);
		AppLogger.logDebug(TAG, "AppFlat 服务器返回来的数据：" + response);
		// An empty or null reply returns early, so the last saved app_flat value stays in place.
		if (TextUtils.isEmpty(response)) {
			return;
		}
		// The position value must be a String, because of the cast. Only position "200" is stored;
		// replies for any other position are logged and then discarded.
		switch ((String) params.get("position")){
			case "200":
				CommonUtils.saveStringPreference(context, "app_flat", response);
				AppLogger.logError(TAG, "保存banner换量json" + response);
				break;
		}
	}



	private void addCommonParams(Context context, Map<String, Object> params) {
		if (params != null) {
			// A time the caller already set is kept, but lang and nonce are always overwritten. A
			// null map is ignored.
			if (!params.containsKey("time")) {
				params.put("time", DateTimeUtil.currentTimestamp());
			}
			params.put("lang", CommonUtils.getLanguage(context));
			params.put("nonce", randomNonce());
		}
	}

	/**
	 * 申请临时权限
	 * 
	 * @param context
	 * @return 返回连接参数信息
	 */
	public ConnectParam requestFreeConnectParam(Context context) {

		Map<String, Object> params = ServicePath.buildCommonParams(context);
		params.put("mac", DeviceInfoUtils.getMacAddress(context.getApplicationContext()));

		ServiceData sData = requestService(context, ServicePath.UrlTypeEnum.FreeAuthority, params);
		// A missing reply and any status other than 1 both give null, so callers cannot tell them
		// apart.
		if (sData == null || sData.getStatus() != 1) {
			return null;
		}
		// The stored authority comes from AuthUtils.saveFreeAuthority, and its return value is
		// passed through as the result.
		return AuthUtils.saveFreeAuthority(context, sData.getFields());
	}

	/**
	 * 按名称获取根分类: state 1 with longA = its id; else 4097 (no reply), 4098 (no such category)
	 * or the server's status with strA its message.
	 */
	public RepMsg getRootCategory(Context context, String name) {
		RepMsg repMsg = new RepMsg();
		ServiceData sData = getCategoryList(context, 0L);
		if (sData == null) {
			repMsg.setState(4097);
		} else if (sData.getStatus() != 1) {
			repMsg.setState(sData.getStatus());
			repMsg.setStrA(sData.getMsg());
		} else {
			repMsg.setState(4098);
			// name must be non-null, since name.equals is called. The loop does not break, so when
			// two categories share a name, the id of the last one wins.
			if (sData.getFields() != null && sData.getFields().getCategorys() != null) {
				for (Category category : sData.getFields().getCategorys()) {
					if (name.equals(category.getName())) {
						repMsg.setState(1);
						repMsg.setLongA(category.getCategoryId());
					}
				}
			}
		}
		return repMsg;
	}

	/**
	 * 获取商品分类
	 * 
	 * @param context
	 * @return
	 */
	public ServiceData getCategoryList(Context context, long parentCategoryId) {

		// The cache is keyed by parent id, so each parent keeps its own list and fetch time. A
		// missing time reads as 0, which is always older than the 24-hour window.
		long lastGetTime = CommonUtils.getLongPreference(context, "goods_category_get_time_" + parentCategoryId, 0);
		String categoryList = CommonUtils.getStringPreference(context, "goods_category_list_" + parentCategoryId, "");
		// The window is 24 * 3600 * 1000 = 86,400,000 ms. A list saved 23 hours ago is served from
		// the cache; one saved 25 hours ago triggers a new request.
		if (!TextUtils.isEmpty(categoryList) && (System.currentTimeMillis() - lastGetTime < 24 * 3600 * 1000)) {
			ServiceData sData = new ServiceData();
			Fields fields = new Fields();
			sData.setFields(fields);
			List<Category> cateTemp = JsonUtils.fromJsonToList(categoryList, Category[].class);
			// If the cached JSON parses to null or an empty list, the code falls through to a
			// network request instead of returning an empty result.
			if (cateTemp != null && cateTemp.size() > 0) {
				fields.setCategorys(cateTemp);
				sData.setFields(fields);
				sData.setStatus(1);
				return sData;
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", 1);
		params.put("pageSize", 10);
		params.put("parentCategoryId", parentCategoryId);
		// time stays because addCommonParams keeps an existing time. The lang and nonce set here
		// are replaced by addCommonParams inside requestService.
		params.put("time", DateTimeUtil.currentTimestamp());
		params.put("lang", CommonUtils.getLanguage(context));
		params.put("nonce", randomNonce());

		ServiceData sData = requestService(context, ServicePath.UrlTypeEnum.CategoryList, params);
		if (sData != null && sData.getStatus() == 1) {
			Fields fields = sData.getFields();
			if (fields != null && fields.getCategorys() != null) {
				List<Category> cList = fields.getCategorys();
				// The cache and its timestamp are written only for a non-empty list. An empty
				// reply is returned to the caller but leaves any older cache in place.
				if (cList != null && cList.size() > 0) {
					CommonUtils.saveLongPreference(context, "goods_category_get_time_" + parentCategoryId, System.currentTimeMillis());
					CommonUtils.saveStringPreference(context, "goods_category_list_" + parentCategoryId, JsonUtils.toJson(cList));
				}
			}
		}

		return sData;
	}

	/**
	 * 向服务器发起请求
	 * @param context
	 * @param type
	 * @param params
	 * @return
	 */
	public ServiceData requestServiceDebug(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params) {
		// This method and the next two follow the same steps as requestService and log the call at
		// error level. requestServiceRaw logs at debug level exactly as requestService does.
		AppLogger.logError(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, type), params);
		AppLogger.logDebug(TAG, type + "接口 服务器返回来的数据：" + response);
		return JsonUtils.fromJson(response, ServiceData.class);
	}
	/**
	 * 向服务器发起请求
	 * 
	 * @param context
	 * @param type
	 * @param params
	 * @return
	 */
	public ServiceData requestServiceLenient(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params) {

		AppLogger.logError(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, type), params);
		AppLogger.logDebug(TAG, type + "接口 服务器返回来的数据：" + response);
		return JsonUtils.fromJson(response, ServiceData.class);
	}
	/**
	 * 向服务器发起请求
	 * 
	 * @param context
	 * @param type
	 * @param params
	 * @return
	 */
	public ServiceData requestServiceStrict(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params) {

		AppLogger.logError(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, type), params);
		AppLogger.logDebug(TAG, type + "接口 服务器返回来的数据：" + response);
		return JsonUtils.fromJson(response, ServiceData.class);
	}
	/**
	 * 向服务器发起请求
	 * 
	 * @param context
	 * @param type
	 * @param params
	 * @return
	 */
	public ServiceData requestServiceRaw(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params) {

		AppLogger.logDebug(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, type), params);
		AppLogger.logDebug(TAG, type + "接口 服务器返回来的数据：" + response);
		return JsonUtils.fromJson(response, ServiceData.class);
	}

	/**
	 * 向服务器发起请求
	 * 
	 * @param context
	 * @param type
	 * @param params
	 * @return
	 */
	public ServiceData requestService(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params) {

		AppLogger.logDebug(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		String response = netClient.requestApi(context, ServicePath.getFullUrl(context, type), params);
		AppLogger.logDebug(TAG, type + "接口 服务器返回来的数据：" + response);
		// Whatever JsonUtils.fromJson gives for an empty or unparsable reply is returned as is.
		// Callers here treat a null result as "no reply".
		return JsonUtils.fromJson(response, ServiceData.class);
	}

	/**
	 * 向服务器发起请求，状态码为200时解析返回数据
	 * @param context
	 * @param type
	 * @param params
	 * @param msg
	 * @return
     */
	public ServiceData requestServiceWithMsg(Context context, ServicePath.UrlTypeEnum type, @NonNull Map<String, Object> params,String msg) {

		AppLogger.logDebug(TAG, "调用" + type + "接口");

		addCommonParams(context, params);
		RepMsg response = netClient.requestWithStats(context, ServicePath.getFullUrl(context, type), params,msg);
		// Only HTTP state 200 leads to parsing of strA. Any other state returns null, with the
		// status body discarded.
		if(response.getState() == 200){
			return JsonUtils.fromJson(response.getStrA(), ServiceData.class);
		}
		return null;
	}


	/**
	 * 刷新用户权限，使用在线权限的时候使用
	 * 
	 * @param context
	 */
	public void refreshInVpnAuthority(Context context) {

		Map<String, Object> params = ServicePath.buildCommonParams(context);
		params.put("userId", UserCache.getInstance().getUserId(context));
		params.put("token", UserCache.getInstance().getToken(context));

		ServiceData sData = requestService(context, ServicePath.UrlTypeEnum.InVpnAuthority, params);
		if (sData != null && sData.getStatus() == 1) {
			AuthUtils.saveAuthority(context, sData.getFields());
			// After a successful save, the next update time is set to now plus 60 * 1000 = 60,000
			// ms. Nothing is stored when the request fails.
			CommonUtils.saveLongPreference(context, "next_time_authority_update", System.currentTimeMillis() + 60 * 1000);
		}
	}

	/**
	 * 更新客户端配置信息
	 *
	 * @param context
	 */
	public void updateClientConfig(final Context context, final Handler handler) {

		if (context == null) {
			return;
		}

		long lastGetTime = CommonUtils.getLongPreference(context, "req_client_cfg_info_time", 0);
		long limitMaxTime = 24L * 3600 * 1000; //24小时
		// The throttle is checked before a task is scheduled. Example: with a saved time of 0, the
		// call always runs; one hour after a success, it returns without a request.
		if (System.currentTimeMillis() > (lastGetTime + limitMaxTime)) {

			CachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> params = ServicePath.buildCommonParams(context);
					params.put("os", "ANDROID");
					ServiceData sData = requestService(context, ServicePath.UrlTypeEnum.ClientConf, params);
					if (sData != null && sData.getStatus() == 1) {
						if (sData.getFields() != null) {
							AuthUtils.saveServiceConfig(context, sData.getFields());
							// The timestamp is saved only when fields are present. Yet the handler
							// still gets 4097 on status 1 even if fields are null, so the next
							// call will retry.
							CommonUtils.saveLongPreference(context, "req_client_cfg_info_time", System.currentTimeMillis());
						}
						if (handler != null){
							handler.sendEmptyMessage(4097);
						}
					}
				}
			});
		}
	}

	/**
	 * 刷新用户组
	 * @param context
	 */
	public static void refreshUserGroup(final Context context, final Handler handler) {
		if (context == null) {
			return;
		}
		CachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> params = ServicePath.buildCommonParams(context);
				params.put("userId", UserCache.getInstance().getUserId(context));
				params.put("token", UserCache.getInstance().getToken(context));
				// Being static, this method builds its own BackendService for the request.
				BackendService service = new BackendService();
				ServiceData sData = service.requestService(context, ServicePath.UrlTypeEnum.Refresh, params);
				// Every branch below sets newStatus: 1 on success, -5 when the server returns -5,
				// and -1 for other statuses or no reply.
				int newStatus = -5;
				if (sData != null) {
					if(sData.getStatus() == 1) {
						// An empty password is passed here. A refresh has no password, unlike
						// login.
						AuthUtils.saveUserInfo(context, sData.getFields(),"");
						if (sData.getFields() != null) {
							final long LastGroup = sData.getFields().getGroupId();
							// The group id saved before this refresh is read here, ahead of
							// setVipGroup on the line below the block, which stores the new id.
							// Reversing that order would hide every group change.
							if (LastGroup != UserCache.getInstance().getSavedVipGroupId(context)) { //分组改变
								// 分组改变之后清空并重新加载线路
								VpnLineManager.getInstance().getLines("fragmentA").clear();
								VpnLineManager.getInstance().getGroups("fragmentA").clear();
								CommonUtils.saveStringPreference(context, "managered_line_china", "");
								VpnLineManager.getInstance().loadLocalLines(context);
								VpnLineManager.getInstance().refreshLinesAsync(context);
							}
							UserCache.getInstance().setVipGroup(context, LastGroup, sData.getFields().getGroupName());
							AppLogger.logDebug(TAG, "new groupId:" + LastGroup + ",cache GroupId:" + UserCache.getInstance().getSavedVipGroupId(InvpnApplication.getInstance()));
						}

						AppLogger.logDebug(TAG, "得到的刷新信息：" + sData);
						newStatus = 1;
					}else if(sData.getStatus() == -5) {
						newStatus = -5;
					}else{
						newStatus = -1;
					}
				} else {
					newStatus = -1;
				}
				if (handler != null){
					handler.sendEmptyMessage(newStatus);
				}
			}
		});
	}


	/**
	 * 检查更新
	 *
	 * @param context
	 */
	public void checkUpdate( final Context context, final Handler handler) {

		if (context == null) {
			return;
		}
			CachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> params = ServicePath.buildCommonParams(context);
					params.put("clientVersion",DeviceInfoUtils.getVersionName(context));
					params.put("os", "ANDROID");
					params.put("edition", "TVGG1");
					BackendService srv = new BackendService();
					// Any parsed reply, whatever its status, goes to the handler as what 1 with
					// the ServiceData in obj. Only a null result gives 256.
					ServiceData data =  srv.requestService(context,ServicePath.UrlTypeEnum.CheckUpdate,params);
					if (handler != null) {
						Message msg = handler.obtainMessage();
						if(data != null){
							msg.what = 1;
							msg.obj = data;
						}else{
							msg.what = 256;
						}
						handler.sendMessage(msg);
					}
				}
			});
		}



	public void resolveDnsHosts(final Context context){
		CachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The first entry is a stored host that may be absent (null) and is then skipped.
				// The loop bound of 2 matches this array's length.
				String[] hosts = new String[]{
						CommonUtils.getStringPreference(context,"server_dynamic_host", null),//备用域名
						"http://ws.backend.example/"//默认域名
				};
				for(int i=0;i<2;i++){
					String host = hosts[i];
					if(host == null){
						continue;
					}
					host = host.replace("https://","").replace("http://","");
					if(host.contains("/")){
						host = host.substring(0,host.indexOf("/"));
					}
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("domain",host);
					addCommonParams(context, params);
					// The DNS endpoint's base URL comes from the speedin.server system property
					// when set, else the built-in default.
					RepMsg response = netClient.postRequest(System.getProperty("speedin.server", "https://dns.backend.example/") + "v4/utils/dns.do",params,1);
					AppLogger.logDebug(TAG,"dns.do 返回来的数据： response.getState()="+response.getState()+"  html="+response.getStrA());
					if(response.getState() == 200 && response.getStrA() != null){
						ServiceData sData = JsonUtils.fromJson(response.getStrA(),ServiceData.class);
						if(sData != null && sData.getStatus() == 1){
							if (sData.getFields() != null){
								String ip = sData.getFields().getIp();
								if(ip != null){
									// The resolved IP is stored under a preference key equal to
									// the bare host name, once for each host that resolves.
									CommonUtils.saveStringPreference(context,host,ip);
								}
							}
						}
					}
				}
			}
		});


	}
	/**
	 * 请求模块控制模式
	 * 
	 * @return
	 */
	public void requestModuleControl(final Context context) {
		if (context == null) {
			return;
		}
		CachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				AppLogger.logError(TAG, "调用 ModuleControl 接口");
				Map<String, Object> params = ServicePath.buildCommonParams(context);
				params.put("promoPlatformCode", AppStateUtils.getMetaDataString(context, "UMENG_CHANNEL", "100000000"));
				params.put("os", "ANDROID");
				params.put("clientVersion", DeviceInfoUtils.getVersionName(context));
				params.put("edition", "TVGG1");
				String response = netClient.requestApi(context, ServicePath.getFullUrl(context, ServicePath.UrlTypeEnum.ModuleControl), params);
				AppLogger.logDebug(TAG, "ModuleControl 接口 服务器返回来的数据：" + response);
				ServiceData controlData = JsonUtils.fromJson(response, ServiceData.class);
				// All four flags start false, so a module missing from the server's open list is
				// saved as off. Nothing is saved when the reply fails.
				boolean message = false;// 消息模块开关
				boolean myvip = false; // 我的VIP模块开关
				boolean viplines = false; // VIP线路模块开关
				boolean ad = false;// 广告模块开关
				if (controlData != null && controlData.getStatus() ==1 && controlData.getFields() != null && controlData.getFields().getOpen() != null) {
					for( String s : controlData.getFields().getOpen()) {
						if(TextUtils.equals(s,"message")) {
							message = true;
						}else if(TextUtils.equals(s,"morelines")) {
							// 线路开关在此不缓存
						}else if(TextUtils.equals(s,"myvip")) {
							myvip = true;
						}else if(TextUtils.equals(s,"viplines")) {
							viplines = true;
						}else if(TextUtils.equals(s,"ad")) {
							ad = true;
						}
					}
					// The success time and the flags are written before loadBannerCarousel and
					// requestMessageList run, so these later steps see the new values.
					CommonUtils.saveLongPreference(context, "module_control_success_time", System.currentTimeMillis());
					//缓存字段
					CommonUtils.saveBooleanPreference(context,"module_app_message",message);
					CommonUtils.saveBooleanPreference(context,"Module_my_vip",myvip);
					CommonUtils.saveBooleanPreference(context,"Module_vip_line",viplines);
					CommonUtils.saveBooleanPreference(context,"module_common_ads",ad);

					//请求广告轮播
					loadBannerCarousel(context);
					// 消息模块打开时更新未读消息数
					if (message) {
						// requestMessageList schedules another pool task; loadBannerCarousel, by
						// contrast, runs on this worker thread.
						requestMessageList(context);
					}
				}


			}
		});
	}

	public void login(final Context context, final String username, final String password,final Handler handler) {
		CachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// The user name is saved before the request, so it is stored even when login
				// fails.
				CommonUtils.saveStringPreference(context, "login_user_name", username);
				BackendService service = new BackendService();
				ServiceData sData = service.requestService(context, ServicePath.UrlTypeEnum.UserLogin, AuthUtils.buildLoginParams(context, username, password,""));
				// handler must be non-null; obtainMessage is called on it without a check.
				Message msg = handler.obtainMessage();
				if (sData != null) {
					// Status 1 and status 119 both store the user info along with the given
					// password. In either case the raw server status reaches the handler as
					// msg.what, with the server message in obj; 256 means no reply.
					if (sData.getStatus() == 1 || sData.getStatus() == 119) {
						AuthUtils.saveUserInfo(context, sData.getFields(),password);
						CommonUtils.saveStringPreference(context, "key_user_email", username);//保存用户账号
						if (sData.getFields().isVip()) {
							CommonUtils.refreshAuthority(context.getApplicationContext());
						}
						long userId = UserCache.getInstance().getUserId(context);
						// Analytics login is called only when the saved user id is positive.
						if (userId > 0) {
							SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));
						}
					}
					msg.what = sData.getStatus();
					msg.obj = sData.getMsg();
				} else {
					msg.what = 256;
				}
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * 消息接口（列表、详情）的公共参数
	 */
	public static Map<String, Object> buildMessageParams(Context context) {
		Map<String, Object> params = ServicePath.buildCommonParams(context);
		// Logged-in users request type 2 and send their token and id. Guests request type 1
		// without them.
		if(UserCache.getInstance().isLoggedIn(context)) {
			params.put("token", UserCache.getInstance().getToken(context));
			params.put("userId", UserCache.getInstance().getUserId(context));
			params.put("type",2);
		}else {
			params.put("type",1);
		}
		params.put("os", "ANDROID");
		return params;
	}

	/*
	 * 信息提醒消息请求和保存
	 * 登录用户与未登录用户请求的消息类型不同
	 * 添加本地和请求数据的交互
	 */
	public void requestMessageList(final Context context) {
		CachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = buildMessageParams(context);
				params.put("page", 1);
				params.put("pageSize", 100);
				BackendService service = new BackendService();
				ServiceData sData = service.requestService(context, ServicePath.UrlTypeEnum.MyMessage, params);
				// The reply's status is not checked; any reply with a message list updates the
				// unread count, using the locally stored read message ids.
				if (sData != null && sData.getFields() != null && sData.getFields().getList() != null) {
					// 更新本地信息
					List<MessageDetail> msgList = sData.getFields().getList();
					List<Integer> readList = CommonUtils.getReadMessageIds(context);
					CommonUtils.updateUnreadCount(context,msgList,readList);
				}
			}
		});
	}

}

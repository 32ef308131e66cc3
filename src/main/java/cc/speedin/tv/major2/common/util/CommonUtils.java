/*
 * Static helpers shared across the app: typed reads and writes on the default SharedPreferences,
 * locale resolution, JNI-backed string encryption, asset reading, and building routing data for
 * VPN lines. Several helpers share state through preference keys: updateUnreadCount prunes and
 * rewrites the read-message list that getReadMessageIds returns, updateSelectedLine stores the
 * line it compares against on the next call, and getManagedLines parses the two JSON line lists
 * that addDirectHostRules turns into direct rules. getRuleFile picks rule text from the database
 * or a bundled asset and may pass it through decryptString. The rest are standalone validators,
 * date checks, an MD5 hex helper and EditText setup.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.db.DbUtils;
import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.entity.Line;
import cc.speedin.tv.major2.javaBean.LineRuleFileState;
import cc.speedin.tv.major2.entity.MessageDetail;
import cc.speedin.tv.major2.entity.VpnLine;

import com.evtatix.encryption.jni.JNI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Replaces any filters already on the field with one that drops an insertion only when the
	 * inserted text equals a single space; returning null keeps the input as typed, so pasting "a
	 * b" still inserts its space.
	 */
	public static void addNoSpaceFilter(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if (source.equals(" ")) {
					return "";
				} else {
					return null;
				}

			}

		} });
	}

	/**
	 * The typed getters return the caller's default when context is null; if the read itself
	 * throws, for example because the key holds another type, the local starts at the type's zero
	 * value, so 0, false or null is returned instead of the default.
	 */
	public static int getIntPreference(Context context, String settingName, int defaultVaule) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (context == null) {
			return defaultVaule;
		}
		int value = 0;
		try {
			value = pref.getInt(settingName, defaultVaule);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getLongPreference(Context context, String settingName, long defaultVaule) {
		if (context == null) {
			return defaultVaule;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long value = 0;
		try {
			value = pref.getLong(settingName, defaultVaule);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean getBooleanPreference(Context context, String settingName, boolean defaultVaule) {
		if (context == null) {
			return defaultVaule;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean value = false;
		try {
			value = pref.getBoolean(settingName, defaultVaule);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static float getFloatPreference(Context context, String settingName, float defaultVaule) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (context == null) {
			return defaultVaule;
		}
		float value = 0;
		try {
			value = pref.getFloat(settingName, defaultVaule);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Every save uses commit(), which writes synchronously, so the value is stored by the time the
	 * call returns and the getters see it at once.
	 */
	public static void saveFloatPreference(Context context, String settingName, float value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(settingName, value);
		edit.commit();
	}

	public static void saveIntPreference(Context context, String settingName, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(settingName, value);
		edit.commit();
	}

	public static void saveBooleanPreference(Context context, String settingName, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(settingName, value);
		edit.commit();
	}

	public static void saveLongPreference(Context context, String settingName, long value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(settingName, value);
		edit.commit();
	}

	public static void saveStringPreference(Context context, String settingName, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(settingName, value);
		edit.commit();
	}

	public static String getStringPreference(Context context, String settingName, String defaultVaule) {
		if (context == null) {
			return defaultVaule;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String value = null;
		try {
			value = pref.getString(settingName, defaultVaule);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 语言设置："en"、"tw"、"zh"，其余按系统语言取 zh_cn、zh_tw 或 en
	 * 
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		// A stored choice wins; "auto" or any other stored value falls through to the device
		// locale, e.g. a stored "tw" gives "zh_tw", and "auto" on a zh_HK_#Hant device also gives
		// "zh_tw".
		String language = getStringPreference(context, "language", "auto");
		if (language.equals("en")) {
			return "en";
		} else if (language.equals("tw")) {
			return "zh_tw";
		} else if (language.equals("zh")) {
			return "zh_cn";
		}
		// Locale.toString() can carry a script suffix such as "_#Hans", so both plain and script
		// forms are listed; any locale not listed, including "zh_HK" without a script, ends as
		// "en".
		String lan = Locale.getDefault().toString();
		if (lan.equals("zh_CN") || lan.equals("zh_CN_#Hans")) {
			return "zh_cn";
		} else if (lan.equals("zh_TW") || lan.equals("zh_TW_#Hant") || lan.equals("zh_HK_#Hant") || lan.equals("zh_MO_#Hant")) {
			return "zh_tw";
		} else if (lan.equals("en_US") || lan.equals("en")) {
			return "en";
		}
		return "en";
	}

	public static String getDefaultLanguage(Context mContext) {

		return "zh_cn";
	}
	/**
	 * 加密
	 */
	public static String encryptString(String str, boolean type) {
		// Returns "" when the native call throws an Exception; the type flag is passed to the
		// native call unchanged.
		String encrypted = "";
		try {
			encrypted = JNI.getInstance().getEncrypt(str,type,1);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logDebug("Utils",e.toString());
		}
		return encrypted;
	}
	/**
	 * 解密
	 */
	public static String decryptString(String str, boolean type) {
		// Also catches UnsatisfiedLinkError, raised when the native library cannot be linked, so
		// callers get "" and can treat an empty result as "not decrypted", as getRuleFile does.
		String decrypted = "";
		try {
			decrypted = JNI.getInstance().getDecrypt(str,type,1);
		} catch (Exception e) {
			AppLogger.logDebug("Utils",e.toString());
		}catch (UnsatisfiedLinkError e){
			AppLogger.logDebug("Utils",e.toString());
		}
		return decrypted;
	}

	/**
	 * 读取Assets目录中的文本文件
	 * 
	 * @param filename
	 *            文件名
	 * @return 文件字符串
	 */
	public static String readAssetFile(String filename, Context mContext) {
		// A null context falls back to the application instance.
		if (mContext == null) {
			mContext = InvpnApplication.getInstance();
		}
		StringBuilder textbuf = new StringBuilder();
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		try {
			AssetManager assetManager = mContext.getAssets();
			inputStream = assetManager.open(filename);
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Each line is re-terminated with "\n", so non-empty output always ends with a
				// newline; on a missing asset or read error the text gathered so far, possibly "",
				// is returned.
				textbuf.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return textbuf.toString();
	}

	/**
	 * 除当前线路外，其余管理线路的主机走直连
	 * 
	 * @param hostName
	 * @param whiteRules
	 * @param mContext
	 * @return
	 */
	public static Map<String, String> addDirectHostRules(String hostName, Map<String, String> whiteRules, Context mContext) {
		// Mutates and returns the caller's map: each managed host other than hostName maps to
		// "DIRECT", overwriting any existing entry for that host.
		List<VpnLine> manageredLines = getManagedLines(mContext);
		for (VpnLine vpnLine : manageredLines) {
			if (!vpnLine.getHost().equals(hostName)) {
				whiteRules.put(vpnLine.getHost(), "DIRECT");
			}
		}
		return whiteRules;
	}

	/**
	 * 获取所有管理线路
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<VpnLine> getManagedLines(Context mContext) {
		// The two JSON arrays are concatenated, the first key's lines first; an empty key adds
		// nothing, so the result is never null but may be empty.
		String managerLineChina = CommonUtils.getStringPreference(mContext, "managered_line_china", "");
		String managerLineOther = CommonUtils.getStringPreference(mContext, "managered_line_ohter", "");
		List<VpnLine> allLines = new ArrayList<VpnLine>();
		if (!TextUtils.isEmpty(managerLineChina)) {
			List<VpnLine> lines = JsonUtils.fromJsonToList(managerLineChina, VpnLine[].class);
			if (lines.size() > 0) {
				allLines.addAll(lines);
			}
		}

		if (!TextUtils.isEmpty(managerLineOther)) {
			List<VpnLine> lines = JsonUtils.fromJsonToList(managerLineOther, VpnLine[].class);
			if (lines.size() > 0) {
				allLines.addAll(lines);
			}
		}
		return allLines;
	}

	/**
	 * 提取线路
	 * 
	 * @param mContext
	 * @param allLines
	 * @return
	 */
	public static List<Line> toLines(Context mContext, List<VpnLine> allLines) {
		List<Line> lines = new ArrayList<Line>();
		for (VpnLine line : allLines) {
			lines.add(new Line(line.getHost(), line.getPort()));
			// The check runs after each add, so a list of 100 lines yields the first 60 in order.
			if (lines.size() >= 60) {
				break;
			}
		}
		return lines;
	}

	public static List<Integer> getReadMessageIds(Context mContext) {
		String datas = CommonUtils.getStringPreference(mContext, "read_msg_list", "");
		AppLogger.logDebug(TAG, "已读消息Id列表：" + datas);
		// Returns null, not an empty list, when nothing is stored; updateUnreadCount accepts a
		// null read list.
		if (TextUtils.isEmpty(datas)) {
			return null;
		}
		return JsonUtils.fromJsonToList(datas, Integer[].class);
	}

	static String TAG = "Utils";

	public static List<AppInfo> getSelectedApps(Context mContext) {
		String dataString = getStringPreference(mContext, "accelerate_app_list", "");
		AppLogger.logDebug(TAG, "select apps str:" + dataString);
		// Null, not an empty list, when the preference is empty.
		if (dataString != null && dataString.length() > 0) {
			return JsonUtils.fromJsonToList(dataString, AppInfo[].class);
		}
		return null;
	}

	/**
	 * 已选择的APP的包名
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<String> getSelectedAppPackages(Context mContext) {
		List<String> apps = new ArrayList<String>();
		List<AppInfo> selectedApps = CommonUtils.getSelectedApps(mContext);
		// Falls back to the built-in package constant when nothing is selected or the stored list
		// parses to empty.
		if (selectedApps != null && selectedApps.size() > 0) {
			AppLogger.logDebug(TAG, "用户选择加速 app:" + selectedApps);
			for (AppInfo app : selectedApps) {
				apps.add(app.getPackageName());
			}
		} else {
			AppLogger.logDebug(TAG, "使用默认应用");
			Collections.addAll(apps, AppConstants.TV_VIDEO_APP_PACKAGES);
		}
		return apps;
	}

	public static String buildAppRules(List<AppInfo> appRule) {
		StringBuffer sb = new StringBuffer();
		// Output is a "[Rule]" header, one "domain-keyword,package,rule" line per app with a
		// non-empty rule, then a closing "final,direct" catch-all; e.g. one app p with rule r
		// gives "[Rule]\ndomain-keyword,p,r\nfinal,direct".
		sb.append("[Rule]");
		sb.append("\n");
		AppLogger.logDebug(TAG, "  appRule.size() = " + appRule);
		for (AppInfo appStub : appRule) {
			String appUrl = appStub.getRule();
			if (appUrl != null && appUrl.length() > 0) {
				sb.append("domain-keyword," + appStub.getPackageName() + "," + appUrl);
				sb.append("\n");
			}
		}
		sb.append("final,direct");
		AppLogger.logDebug(TAG, "app rule:" + sb.toString());
		return sb.toString();
	}

	/**
	 * 获取线路的规则文件，没有时使用默认规则
	 * 
	 * @param mContext
	 * @param line
	 * @return
	 */
	public static String getRuleFile(Context mContext, VpnLine line) {
		// No line means no rules: returns "" rather than a bundled default.
		if (line == null) {
			AppLogger.logDebug(TAG, "Doesn't select one Vpn Line!");
			return "";
		}
		DbUtils dbUtils = new DbUtils(mContext, AppConstants.DB_PATH_FORMAT);
		boolean smartModelsEnabled = AuthUtils.isSmartModelsEnabled(mContext);
		// Smart mode looks up the cached rule by the line's rule URL, otherwise by its default
		// rule URL; in both cases a missing or empty cached file falls back to a bundled asset
		// chosen by the provider name.
		if (smartModelsEnabled) {
			LineRuleFileState lineRuleSateFile = dbUtils.getLineRuleFile(line.getRuleUrl());
			String ruleFile = "";
			if (lineRuleSateFile != null && !TextUtils.isEmpty(lineRuleSateFile.getRuleFile())) {
				ruleFile = lineRuleSateFile.getRuleFile();
			} else {
				if ("SPEEDIN".equalsIgnoreCase(line.getProvider())) {
					ruleFile = CommonUtils.readAssetFile("speedin_default_rule", mContext);
				} else {
					ruleFile = CommonUtils.readAssetFile("vless_default_rule", mContext);
				}
			}
			// Only in smart mode is the text passed through decryptString; a non-empty result
			// replaces it, while an empty result leaves the text as read.
			String decryptString = CommonUtils.decryptString(ruleFile, false);
			if (!TextUtils.isEmpty(decryptString)) {
				AppLogger.logDebug(TAG, "默认规则，非密文");
				ruleFile = decryptString;
			}
			return ruleFile;

		} else {
			LineRuleFileState lineRuleSateFile = dbUtils.getLineRuleFile(line.getDefaultRuleUrl());
			if (lineRuleSateFile != null && !TextUtils.isEmpty(lineRuleSateFile.getRuleFile())) {
				return lineRuleSateFile.getRuleFile();
			} else {
				if ("SPEEDIN".equalsIgnoreCase(line.getProvider())) {
					return CommonUtils.readAssetFile("speedin_default_rule", mContext);
				}
				return CommonUtils.readAssetFile("vless_default_rule", mContext);
			}
		}

	}

	public static boolean isNumeric(String str) {
		// The * quantifier allows zero digits, so "" counts as numeric; signs, spaces and decimal
		// points do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValidPhone(String phoneNumber) {
		boolean isValid = false;
		// Accepts exactly 11 digits beginning with 13, 15 or 18; any other prefix or length fails.
		String expression = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(phoneNumber);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		}
		Pattern p = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static void updateUnreadCount(final Context mContext, List<MessageDetail> result, List<Integer> optionalReadId) {
		if (mContext == null || result == null) {
			return;
		}
		int unreadMsg = 0;
		List<Integer> readMsgIds = new ArrayList<Integer>();
		if (optionalReadId != null) {
			readMsgIds.addAll(optionalReadId);
		}
		// Stored read IDs that match no message in result are dropped and the pruned list is
		// saved, so unread is result.size() minus the surviving count; e.g. messages 1 to 5 with
		// read IDs [2, 9]: 9 is not found, so index reaches 5 and it is removed, [2] is saved and
		// unread is 4.
		if (result.size() > 0) {
			if (readMsgIds.size() > 0) {
				Iterator<Integer> iter = readMsgIds.iterator();
				while (iter.hasNext()) {
					int readId = iter.next();
					int index = 0;
					// index stops at the matching position; null messages are passed over but
					// still counted, so index equals result.size() only when no message has
					// readId.
					for (MessageDetail msg : result) {
						if (msg != null) {
							if (msg.getMessageId() == readId) {
								break;
							}
						}
						index++;
					}
					if (index == result.size()) {
						iter.remove();
					}
				}
				CommonUtils.saveStringPreference(mContext, "read_msg_list", JsonUtils.toJson(readMsgIds));
				unreadMsg = result.size() - readMsgIds.size();
			} else {
				unreadMsg = result.size();
			}

		}
		// Saved and broadcast even for an empty result, in which case the count is 0 and the
		// stored read list is left unchanged.
		CommonUtils.saveIntPreference(mContext, "unread_count", unreadMsg);
		Intent intent = new Intent("in.invpn.msg_count");
		intent.putExtra("count", unreadMsg);
		mContext.sendBroadcast(intent);
	}

	public static void showBadServerToast(final Context context, String errorResult) {
		// Shows the server's own message when there is one, otherwise the generic bad-server
		// string.
		ToastUtil.showShortToastText(context, TextUtils.isEmpty(errorResult) ? context.getString(R.string.common_bad_server) : errorResult);
	}

	public static void refreshAuthority(final Context context) {
		Intent service = new Intent();
		service.setAction("cc.speedin.tv.major2.refershauthority");
		// setPackage limits the intent to this app, so the action resolves only to a service of
		// this package.
		service.setPackage(context.getPackageName());
		context.startService(service);
	}

	public static String md5(String source) {
		MessageDigest mdTemp;
		try {
			mdTemp = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cast to a byte, keeping its low 8 bits, so for ASCII input this digests the
		// string's ASCII bytes.
		char[] bt = source.toCharArray();
		byte[] bb = new byte[bt.length];
		for (int i = 0; i < bt.length; i++) {
			bb[i] = (byte) bt[i];
		}
		byte[] md = mdTemp.digest(bb);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < md.length; i++) {
			// Masking with 0xff maps a negative byte into 0..255, and values below 16 get a
			// leading zero, so each byte adds exactly two hex digits (10 becomes "0a") and the
			// result is 32 lowercase characters.
			int value = md[i] & 0xff;
			if (value < 16)
				sb.append("0");
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();
	}

	/**
	 * 密码输入框的设置
	 * @param etPasswordA
	 */
	public static void setPasswordStyle(EditText etPasswordA) {
		// 改回默认字体
		etPasswordA.setTypeface(Typeface.DEFAULT);
		// 设置请输入密码的type
		etPasswordA.setTransformationMethod(new PasswordTransformationMethod());
	}

	/**
	 * 判断时间是否已过去一天或更久
	 */
	public static boolean isOlderThanOneDay(long mTime) {
		long mTimestamp = System.currentTimeMillis();
		// One day is 86,400,000 ms counted back from now; a future mTime gives a negative
		// difference and returns false.
		if (mTimestamp - mTime >= 24 * 60 * 60 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * 判断日期是否是今天
	 * @return boolean   true:是今天    false:不是今天
	 */
	public static boolean isToday(long dateTime) {
		boolean ret = false;
		// Zero or negative times are never today; the Date getters below compare year, month and
		// day in the default time zone.
		if (dateTime <= 0) {
			return ret;
		}
		try {
			Date date = new Date(dateTime);
			Date date2 = new Date();
			if (date.getYear() == date2.getYear() && date.getMonth() == date2.getMonth() && date.getDate() == date2.getDate()) {
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断线路是否发生变化
	 * @param context 上下文
	 * @param line  线路
	 * @return
	 */
	public static boolean updateSelectedLine(final Context context, VpnLine line) {
		if (line == null) {
			return false;
		}
		String old_select_line_json = "";
		VpnLine old_select_line = null;
		boolean line_changed = false;
		try {
			old_select_line_json = CommonUtils.getStringPreference(context, "key_old_select_line", "");
			if (!TextUtils.isEmpty(old_select_line_json)) {
				old_select_line = JsonUtils.fromJson(old_select_line_json, VpnLine.class);
			}
			/* 保存当前选择的线路 */
			CommonUtils.saveStringPreference(context, "key_old_select_line", JsonUtils.toJson(line));
			if (old_select_line == null || TextUtils.isEmpty(old_select_line.getHost())) {
				return false;
			}
			// Changed means a different host, ignoring case, or a different port; e.g. the same
			// host with port 443 and then 8443 returns true.
			if (old_select_line.getHost().equalsIgnoreCase(line.getHost()) && old_select_line.getPort() == line.getPort()) {
				return false;
			}
			line_changed = true;

		} catch (Exception e) {

		}
		return line_changed;

	}

}

/*
 * Converts between JSON text and objects, lists and maps, mostly through a new Gson instance per
 * call, with org.json used for one map path. fromJson and fromJsonArray return null on blank input
 * or parse failure, and toJson returns an empty string on failure. The three map parsers let Gson
 * exceptions propagate. They parse into a raw HashMap, so JSON numbers arrive as Double whatever
 * the declared value type.
 */
package com.evtatix.ad.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = JsonUtils.class.getSimpleName();

	/**
	 * 将Json转换为Object
	 *
	 * @param jsonStr
	 * @param cls
	 */
	public static <T> T fromJson(String jsonStr, Class<T> cls) {
		// Null or empty text, or a null class, returns null without calling Gson.
		if (TextUtils.isEmpty(jsonStr) || cls == null) {
			return null;
		}

		try {
			return new Gson().fromJson(jsonStr, cls);
		} catch (Exception e) {
			AdLog.log(TAG, "转换错误：" + e.getMessage());
		}
		return null;
	}

	/**
	 * @desc 将Map转为JSON字符串，支持复杂的Map键
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String toJsonComplexMap(Map map) {
		// With complex key serialization, maps whose keys are objects are written as arrays of
		// [key, value] pairs rather than by each key's toString.
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
				.create();
		String json = gson.toJson(map);
		AdLog.log("InvpnJsonUtils", "==============" + json);

		return json;
	}

	/**
	 * 将Json 转换为对象
	 *
	 * @param jsonStr
	 * @param typeOfT
	 * @return 如果发生任何异常，那么返回null
	 */
	public static <T> List<T> fromJsonArray(String jsonStr, Class<T[]> typeOfT) {
		try {
			List<T> list = new ArrayList<T>();
			// "[{...},{...}]" with Foo[].class gives a two-element list; empty text makes Gson
			// return null, which leads to the null return below.
			T[] value = new Gson().fromJson(jsonStr, typeOfT);
			if (value != null) {
				list.addAll(Arrays.asList(value));
				return list;
			}
		} catch (Exception e) {
			// The stack trace and message are printed only when AdLog.debug is on.
			if (AdLog.debug) {
				e.printStackTrace();
				AdLog.log(TAG, "异常信息：" + e.getMessage());
			}
		}

		return null;
	}

	public static Map<String, Object> fromJsonToMap(String json) {
		// The generic types are not checked at runtime; values keep whatever types Gson produced.
		return new Gson().fromJson(json, HashMap.class);
	}

	public static <T> Map<String, T> fromJsonToGenericMap(String json) {
		return new Gson().fromJson(json, HashMap.class);
	}

	public static Map<String, String> fromJsonToStringMap(String json) {
		return new Gson().fromJson(json, HashMap.class);
	}

	/**
	 * 将java对象转化为json字符串，如果转化失败，则返回空String
	 *
	 * @param obj
	 */
	public static String toJson(Object obj) {
		try {
			return new Gson().toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
			// Any serialization failure gives an empty string instead of an exception.
			return "";
		}
	}

	/**
	 *
	 * @Description 将Map型转为JSON格式字符串
	 * @param map
	 * @return JSONString
	 */
	@SuppressWarnings("unchecked")
	public static String toJsonFromMap(Map map) {
		// JSONObject copies the map's entries; a null key throws NullPointerException.
		JSONObject json = new JSONObject(map);
		String jsonString = json.toString();
		AdLog.log("InvpnJsonUtils", "==============" + jsonString);
		return jsonString;
	}
}

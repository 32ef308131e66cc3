/*
 * Wraps one shared Gson for parsing and writing JSON. Parse helpers log errors and return null
 * instead of throwing, except fromJsonToStringMap.
 */
package cc.speedin.tv.major2.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Json 工具 (Gson)
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Shared by every call; it keeps no per-call state.
     */
    private static final Gson gson = new Gson();

    /**
     * 将Json转换为对象; null on empty input or a parse error.
     */
    public static <T> T fromJson(String jsonStr, Class<T> cls) {
        // A null class also gives null, before Gson is called.
        if (TextUtils.isEmpty(jsonStr) || cls == null) {
            return null;
        }
        try {
            return gson.fromJson(jsonStr, cls);
        } catch (Exception e) {
            AppLogger.logError(TAG, "转换错误：" + e.getMessage());
        }
        return null;
    }

    /**
     * 将Json数组转换为List; empty for empty input, null on a parse error.
     */
    public static <T> List<T> fromJsonToList(String jsonStr, Class<T[]> cls) {
        // Three outcomes: empty input gives an empty list, valid JSON gives its elements, and a
        // parse error gives null.
        List<T> list = new ArrayList<T>();
        if (TextUtils.isEmpty(jsonStr)) {
            return list;
        }
        try {
            T[] value = gson.fromJson(jsonStr, cls);
            // The JSON text "null" parses to no array and gives an empty list.
            if (value != null) {
                list.addAll(Arrays.asList(value));
            }
            return list;
        } catch (Exception e) {
            AppLogger.logError(TAG, "转换错误：" + e.getMessage());
        }
        return null;
    }

    public static Map<String, Object> fromJsonToStringMap(String json) {
        // Nothing is caught here, so malformed JSON throws. Gson reads JSON numbers in such a map
        // as Double: {"a":1} gives 1.0.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }

    /**
     * 将对象转化为json字符串
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Also writes the JSON to the debug log.
     */
    public static String mapToJsonLogged(Map<String, Object> map) {
        String json = gson.toJson(map);
        AppLogger.logDebug(TAG, json);
        return json;
    }
}

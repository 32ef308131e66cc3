/*
 * Sends params to a server path through the shared ApiClient instance, then parses the returned
 * text with JsonUtils.fromJson into resultClass. An empty response or a parse error yields null.
 */
package com.evtatix.ad.common;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import com.evtatix.ad.common.net.ApiClient;

public class ApiRequest {
    private final String TAG = ApiRequest.class.getSimpleName();
    private ApiClient apiClient = null;

    public ApiRequest() {
        apiClient = ApiClient.getInstance();
    }

    public <T>T request(Context context, String path, @NonNull Map<String, Object> params, Class<T> resultClass) {
        AdLog.log(TAG, "调用" + path + "接口");
        String response = apiClient.post(path, params);
        AdLog.log(TAG, path + "接口 服务器返回来的数据：" + response);
        return JsonUtils.fromJson(response, resultClass);
    }
}

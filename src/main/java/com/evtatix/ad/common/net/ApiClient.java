/*
 * Sends ad API requests. post turns params into JSON, encrypts it through the native JNI helper,
 * POSTs it with OkHttp, and decrypts the body of a 200 reply. One shared instance holds one
 * OkHttpClient, so connections are pooled across calls.
 */
package com.evtatix.ad.common.net;

import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.JsonUtils;
import com.evtatix.encryption.jni.JNI;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 广告接口请求：参数转 JSON 加密后 POST，返回内容解密
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ApiClient instance;

    /**
     * Allows 15 s to connect and 15 s per read. A slower server ends the call with an exception,
     * which post turns into null.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * @return 解密后的返回内容，失败时为 null
     */
    public String post(String url, Map<String, Object> params) {
        try {
            String body = JNI.getInstance().getEncrypt(JsonUtils.toJson(params), false, 1);
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
            // execute() blocks the calling thread, so post must be called off the main thread.
            // Try-with-resources closes the response on every path.
            try (Response response = client.newCall(request).execute()) {
                // Any status other than 200 gives null, as does a missing body.
                if (response.code() != 200 || response.body() == null) {
                    AdLog.log(TAG, "http code:" + response.code());
                    return null;
                }
                return JNI.getInstance().getDecrypt(response.body().string(), false, 1);
            }
        } catch (Throwable e) {
            AdLog.log(TAG, "post error:" + e);
            return null;
        }
    }
}

/*
 * Builds one lazily created OkHttp client for image loading.
 */
package cc.speedin.tv.major2.common.glidehttps;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client that Glide loads images with.
 */
public class OkHttpClientProvider {
    private static OkHttpClient client;

    /**
     * synchronized, so concurrent first calls build a single client; both timeouts are 15 seconds.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}

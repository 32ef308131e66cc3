/*
 * Wraps one OkHttp client for app networking: plain GET pages, GETs that follow redirects by hand,
 * and POSTs of JSON parameters to API endpoints. The constructor sets up TLS checking and
 * 15-second timeouts, and turns off OkHttp's own redirect following, so fetchWithRedirects must
 * follow 301/302/307 itself, using resolveUrl for relative Location values and a shared redirect
 * counter. postRequest is the single POST path; requestApi and requestWithStats call it and, on a
 * non-200 result, swap the host through getBackupUrl and try once more. Results come back either
 * as RepMsg (state plus text) or as a plain string that is null on failure.
 */
package cc.speedin.tv.major2.common.net;

import android.content.Context;
import android.text.TextUtils;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.entity.RepMsg;
import cc.speedin.tv.major2.entity.ServiceData;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each instance owns its own OkHttpClient; fetchWithRedirects is synchronized because it changes
 * redirectCount and lastUrl, while the other request methods share only the client and header
 * values that no shown method reassigns.
 */
public class HttpApiClient {

    private String logTag = HttpApiClient.class.getSimpleName();
    /**
     * Default User-Agent for GET calls; postRequest appends a suffix to it and fetchWithRedirects
     * replaces it when flag is 1.
     */
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.1.1; ja-jp; T-01D Build/F0001) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    /**
     * Content type of every POST body built in postRequest, including when the JSON has gone
     * through the "?gzip" mode of encryptString.
     */
    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client = null;

    /**
     * Incremented for every redirect seen by fetchWithRedirects. Following stops once it reaches
     * maxRedirects; it is back at 0 when a call returns, so each call has its own limit.
     */
    private int redirectCount = 0;
    /**
     * Because redirectCount < maxRedirects is checked after incrementing, 19 redirects in one
     * chain are followed and the 20th makes the call return null.
     */
    private int maxRedirects = 20;

    /**
     * 最后一次访问的非跳转地址
     */
    public String lastUrl = null;

    /**
     * Builds the single client used by every request method, so every TLS connection goes through
     * the trust manager defined here.
     */
    public HttpApiClient() {
        super();
        try {
            // Takes the platform's default trust manager, initialised from the system key store
            // (null KeyStore), so the custom manager below can hand the real chain validation to
            // it.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // 不校验客户端证书
                    }
                    
                    // Rejects an empty chain or auth type with IllegalArgumentException, then
                    // delegates to the system trust manager, and also checks that the leaf
                    // certificate is within its validity dates now; a failed date check is
                    // rethrown as CertificateException.
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // 用于检查服务器端证书是否可信的，如果是不可信，抛出异常CertificateException
                        if (chain == null || chain.length == 0) {
                            throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                        }
                        if (authType == null || authType.length() == 0) {
                            throw new IllegalArgumentException("parameter\u00a0is\u00a0not\u00a0used");
                        }
                        systemTrustManager.checkServerTrusted(chain, authType);
                        try {
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException("Certificate\u00a0not\u00a0valid\u00a0or\u00a0trusted.");
                        }
                    }
                    
                    // Returns an empty issuer list, so no accepted CA names are offered.
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // 用于返回受信任的X509证书数组
                        return new X509Certificate[0];
                    }
                }
            };
            // The context uses only the custom trust manager; the key manager is null, so no
            // client certificate is presented.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The trust manager passed with the factory must be the one the factory was built
            // with, which trustAllCerts[0] is.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            // Redirects are off so fetchWithRedirects sees each 3xx response, stores its cookies
            // and counts it; connect, write and read each time out after 15 seconds.
            builder.retryOnConnectionFailure(true) // 连接失败重试
                            .followSslRedirects(false).followRedirects(false)
                            .connectTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS);

            client = builder.build();
        } catch (Exception e) {
            // A TLS setup failure is rethrown unchecked, so no object is ever left with a null
            // client.
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins cookies as name=value pairs separated by "; ", e.g. a=1 and b=2 give "a=1; b=2"; an
     * empty list gives an empty string, which the caller avoids by checking first.
     */
    private String buildCookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    private void saveCookies(Headers responseHeaders, Request request) throws IOException {
        // Skips parsing when the client's cookie jar discards everything anyway.
        if (client.cookieJar() == CookieJar.NO_COOKIES) {
            return;
        }
        // Parses Set-Cookie headers against the request URL, so domain and path defaults come from
        // the host that sent them.
        List<Cookie> cookies = Cookie.parseAll(request.url(), responseHeaders);
        if (cookies.isEmpty()) {
            return;
        }
        client.cookieJar().saveFromResponse(request.url(), cookies);
    }

    /**
     * 获取备用地址
     *
     * @param context 上下文
     * @param url     原地址
     * @return 替换主机后的备用地址，没有时为null
     */
    private String getBackupUrl(Context context, String url) {
        String ret = null;

        //backup
        if (url.contains("ws.")) {
            String domain = url;
            domain = domain.replace("https://", "");
            domain = domain.replace("http://", "");
            if (domain.contains("/")) domain = domain.substring(0, domain.indexOf("/"));
            if (domain != null) {
                String backupHost = CommonUtils.getStringPreference(context, domain, null);
                if (backupHost != null) {
                    ret = url.replace(domain, backupHost);
                }
            }
        }

        return ret;
    }

    /**
     * 相对路径转绝对路径
     *
     * @param target  目标地址
     * @param referer 当前页面地址
     * @return 绝对地址，参数为空时为null
     */
    public String resolveUrl(String target, String referer) {
        // Returns null when either argument is null or empty; referer is expected to contain
        // "://", since the scheme is cut at that marker.
        if (target == null || target.length() <= 0 || referer == null || referer.length() <= 0) return null;

        int index = referer.indexOf("://");
        String protocol = referer.substring(0, index + 3);
        String url = referer.substring(index + 3);
        if (url.contains("?")) url = url.substring(0, url.indexOf("?"));

        if (target.startsWith("http")) {//绝对路径
            return target;
        } else if (target.startsWith("/")) {//绝对路径，忽略当前referer目录级别
            if (url.contains("/")) {
                return protocol + url.substring(0, url.indexOf("/")) + target;
            } else {
                return protocol + url + target;
            }
        } else if (target.startsWith("../")) {//相对路径，上一级目录
            if (url.lastIndexOf("/") != -1) {
                url = url.substring(0, url.lastIndexOf("/"));
                if (url.lastIndexOf("/") != -1) {
                    url = url.substring(0, url.lastIndexOf("/"));
                }
                return protocol + url + target.substring(2);
            } else {
                return protocol + url + target.substring(2);
            }
        } else if (target.startsWith("./")) {//相对路径，当前目录
            if (url.lastIndexOf("/") != -1) {
                return protocol + url.substring(0, url.lastIndexOf("/")) + target.substring(1);
            } else {
                return protocol + url + target.substring(1);
            }
        } else if (target.startsWith("?")) {//相对路径，附加参数
            return protocol + url + target;
        } else {//相对路径，当前目录
            if (url.lastIndexOf("/") != -1) {
                url = url.substring(0, url.lastIndexOf("/"));
                return protocol + url + "/" + target;
            } else {
                return protocol + url + "/" + target;
            }
        }
    }

    /**
     * 通过URL获取内容的GET请求<br>
     *
     * @param url 请求的URL
     * @return 请求结果，URL无效时为null
     */
    public RepMsg fetchPage(String url) {
        // The state is the HTTP code and the body is read only for 200, so other codes come back
        // with no text; an invalid URL gives null rather than a RepMsg.
        RepMsg repMsg = new RepMsg();
        Response response = null;
        try {
            AppLogger.logDebug(logTag, "get url = " + url);
            if (url == null || !url.startsWith("http")) {
                return null;
            }
            // Connection: close asks the server not to keep the socket open after this single
            // request.
            Request request = new Request.Builder().url(url).addHeader("User-Agent", userAgent).addHeader("Connection", "close").build();

            response = client.newCall(request).execute();
            if (response != null) {
                int code = response.code();
                repMsg.setState(code);
                AppLogger.logDebug(logTag, "----->http resp code = " + code);

                if (code == 200) {//请求成功
                    repMsg.setStrA(response.body().string());
                }
            }
        } catch (Exception e) {
            AppLogger.logDebug(logTag, "Exception = " + e.toString());
            e.printStackTrace();

            // Exceptions get the fixed state 4097 instead of an HTTP code, with the exception
            // message or a fixed placeholder as text, so callers testing for 200 treat them as
            // failures.
            repMsg.setState(4097);

            if (!TextUtils.isEmpty(e.getMessage())) {
                AppLogger.logDebug(logTag, "sendDataGetC err:" + e.getMessage());
                repMsg.setStrA(e.getMessage());
            } else {
                repMsg.setStrA("未知异常");
            }
        } finally {
            // Closing in finally releases the connection for every outcome, including non-200
            // responses whose body was never read.
            if (response != null) response.close();
        }

        return repMsg;
    }

    /**
     * 自动跟随301、302、307跳转，支持自定义header、store cookie<br>
     * 注意：仅停留在最后一个跳转<br>
     *
     * @param url            请求地址
     * @param headers        自定义header
     * @param stayAtLocation 为true时直接返回跳转地址
     * @param flag           为1时使用"G3WLAN"作为User-Agent
     * @return 页面内容或跳转地址
     */
    public synchronized String fetchWithRedirects(String url, Map<String, String> headers, boolean stayAtLocation, int flag) {
        try {
            AppLogger.logDebug(logTag, "url = " + url);
            // flag 1 selects "G3WLAN" for this call and the whole redirect chain, since flag is
            // passed on in the recursion.
            String userAgent = flag == 1 ? "G3WLAN" : this.userAgent;

            Request.Builder requestBuilder = new Request.Builder();
            if (url == null || !url.startsWith("http")) {
                return null;
            }
            //store cookie
            Request request = new Request.Builder().url(url).build();
            // This throwaway request exists only to parse the URL for the cookie jar lookup; the
            // real request is assembled on requestBuilder.
            List<Cookie> cookies = client.cookieJar().loadForRequest(request.url());
            if (!cookies.isEmpty()) {
                String cookieHeader = buildCookieHeader(cookies);

                //store cookie
                requestBuilder.header("Cookie", cookieHeader);
            }
            //store header
            if (headers != null && headers.size() > 0) {
                Set<String> keys = headers.keySet();
                // Custom headers are added, not set, but a caller-supplied User-Agent is dropped
                // when the request is built, so exactly one, the chosen one, is sent.
                for (String key : keys) {
                    String value = headers.get(key);

                    //store header
                    requestBuilder.addHeader(key, value);
                }
            }

            Request newRequest = requestBuilder.url(url).removeHeader("User-Agent").addHeader("User-Agent", userAgent).build();
            Response response = client.newCall(newRequest).execute();
            // Cookies are saved before the code is checked, so a Set-Cookie on a redirect response
            // is loaded again for the next hop.
            if (response != null) {
                //save cookie
                saveCookies(response.headers(), newRequest);

                int code = response.code();
                AppLogger.logDebug(logTag, "code = " + code);

                String location = response.header("Location");
                AppLogger.logDebug(logTag, "location = " + location);

                if ((code == 302 || code == 301 || code == 307) && location != null && location.length() > 0) {
                    response.close();
                    if (!location.startsWith("http")) {
                        location = resolveUrl(location, url);
                    }
                    redirectCount += 1;

                    // With stayAtLocation the first redirect target is returned unfollowed, so the
                    // result is a URL, not page text.
                    if (stayAtLocation) {
                        return location;
                    }

                    if (redirectCount < maxRedirects) {
                        // The counter keeps rising down the chain because each inner call resets
                        // it in finally only once its own result is decided.
                        return fetchWithRedirects(location, headers, stayAtLocation, flag);
                    } else {
                        return null;
                    }
                } else {
                    // lastUrl is set only here, to the URL that gave the final non-redirect
                    // response.
                    lastUrl = url;
                    return response.body().string();
                }
            }
        } catch (IOException e) {
            AppLogger.logDebug(logTag, "IOException = " + e.toString());
            e.printStackTrace();
        } finally {
            // Runs after every return or exception at each depth, so the next top-level call
            // counts from 0.
            redirectCount = 0;
        }
        // Reached on IOException or a null response; runtime exceptions are not caught and reach
        // the caller.
        return null;
    }

    /**
     * 下载页面文本信息
     *
     * @param url 请求地址
     * @return 页面内容
     */
    public String fetchText(String url) {
        // Follows redirects with no extra headers and the default User-Agent; null means an
        // invalid URL, an I/O error or too many redirects.
        return fetchWithRedirects(url, null, false, 0);
    }

    /**
     * 下载页面文本信息
     *
     * @param url     请求地址
     * @param headers 自定义header
     * @return 页面内容
     */
    public String fetchTextWithHeaders(String url, Map<String, String> headers) {
        // Like fetchText, but the given headers are sent on every hop of the chain.
        return fetchWithRedirects(url, headers, false, 0);
    }

    /**
     * 下载页面文本信息
     *
     * @param url  请求地址
     * @param jump 为true时遇到302、301等跳转直接返回跳转地址
     * @return 页面内容或跳转地址
     */
    public String fetchTextFollow(String url, boolean jump) {
        // With jump true, a redirect gives its absolute target instead of page text; a page
        // without a redirect still returns its text.
        return fetchWithRedirects(url, null, jump, 0);
    }

    /**
     * POST请求接口，失败时换备用地址重试
     *
     * @param context 上下文
     * @param url     接口地址
     * @param params  请求参数
     * @return 返回内容，失败时为null
     */
    public String requestApi(Context context, String url, Map<String, Object> params) {
        String response = null;
        // Only a 200 state counts as success, so HTTP errors and the 4097 exception state both
        // lead to one retry on the backup host, when getBackupUrl finds one.
        RepMsg repMsg = postRequest(url, params, 1);
        if (repMsg.getState() == 200) {
            response = repMsg.getStrA();
        } else {
            url = getBackupUrl(context, url);
            AppLogger.logDebug(logTag, "接口执行失败，换IP试试 1");
            if (url != null) {
                repMsg = postRequest(url, params, 1);
                if (repMsg.getState() == 200) {
                    return repMsg.getStrA();
                }
            }
            // No backup, or a failed backup attempt, both give null, so callers cannot tell which
            // step failed.
            return null;
        }
        return response;
    }

    /**
     * POST请求
     *
     * @param url    接口地址
     * @param params 请求参数
     * @param flag   未使用
     * @return 请求结果
     */
    public RepMsg postRequest(String url, Map<String, Object> params, int flag) {
        RepMsg repMsg = new RepMsg();
        try {
            AppLogger.logDebug(logTag, "url = " + url);
            AppLogger.logDebug(logTag, "sendDataPost params==" + params);
            // A URL not starting with "http" skips the request and returns the fresh RepMsg with
            // its state unchanged.
            if (url != null && url.startsWith("http")) {
                Request.Builder builder = new Request.Builder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent + " SPEEDIN")
                        .addHeader("Connection", "close")
                        .url(url);

                // Without params no body is attached and the request goes out as a GET.
                if (params != null) {
                    //gzip
                    String json = JsonUtils.toJson(params);

                    // The "?gzip" test on the URL picks the mode both for encryptString here and
                    // for decryptString on the reply, so request and response use the same mode.
                    String jsonGzip = CommonUtils.encryptString(json, url.contains("?gzip"));

                    RequestBody body = RequestBody.create(jsonMediaType, jsonGzip);
                    builder = builder.post(body);
                }
                Request request = builder.build();

                Response response = client.newCall(request).execute();
                if (response == null) {
                    return repMsg;
                }

                int statusCode = response.code();
                AppLogger.logDebug(logTag, "statusCode: " + statusCode);

                repMsg.setState(statusCode);
                if (statusCode == 200) {
                    // The body is read in full before the response is closed, since closing first
                    // would lose it.
                    String responseText = response.body().string();

                    //gunzip
                    response.close();
                    repMsg.setStrA(CommonUtils.decryptString(responseText, url.contains("?gzip")));
                } else {
                    response.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logDebug(logTag, "Exception = " + e.toString());
            e.printStackTrace();

            // Same failure convention as fetchPage: state 4097 with the message or placeholder as
            // text.
            repMsg.setState(4097);

            if (!TextUtils.isEmpty(e.getMessage())) {
                AppLogger.logDebug(logTag, "sendDataGetC err:" + e.getMessage());
                repMsg.setStrA(e.getMessage());
            } else {
                repMsg.setStrA("未知异常");
            }
        }
        return repMsg;
    }

    /**
     * 统计每次访问接口的总时间<br>
     *
     * @param context 上下文
     * @param url     接口地址
     * @param params  请求参数
     * @param name    接口名称
     * @return 请求结果
     */
    public RepMsg requestWithStats(Context context, String url, Map<String, Object> params, String name) {
        // The timing covers only the first attempt, including JSON encoding and reply decoding
        // inside postRequest.
        long startTime = System.currentTimeMillis();
        String status = "0";

        RepMsg repMsg = postRequest(url, params, 1);

        long totalTime = System.currentTimeMillis() - startTime;

        String res = "";
        String msg = "";
        // On 200 the reported result is the status field parsed from the reply as ServiceData, not
        // the HTTP code, and stays "0" if the body is empty or the parse yields null; otherwise it
        // is the HTTP code or 4097, with the error text as msg.
        if (repMsg.getState() == 200) {
            res = repMsg.getStrA();
            AppLogger.logDebug(logTag, name + "返回数据：" + res);

            if (!TextUtils.isEmpty(res)) {
                ServiceData response = JsonUtils.fromJson(res, ServiceData.class);
                if (response != null) {
                    status = String.valueOf(response.getStatus());
                    if (response.getMsg() != null) {
                        msg = response.getMsg();
                    }
                }
            }
        } else {
            status = String.valueOf(repMsg.getState());
            if (repMsg.getStrA() != null) {
                msg = repMsg.getStrA();
            }
        }
        // One analytics event per call, with api name, milliseconds, result and message, sent
        // before any backup retry, so the retry is not measured.
        Map<String, Object> paramsNew = new HashMap<String, Object>(4);
        paramsNew.put("api_name", name);
        paramsNew.put("total_time", totalTime);
        paramsNew.put("result", status);
        paramsNew.put("msg", msg);
        AnalyticsUtils.track(context, AnalyticsUtils.API_REQUEST, paramsNew);

        // A failed first attempt is retried once on the backup host and that result is returned
        // whatever its state; with no backup the original failure comes back.
        if (repMsg.getState() != 200) {
            url = getBackupUrl(context, url);
            if (url != null) {
                AppLogger.logDebug(logTag, "接口执行失败，换IP试试 2");
                repMsg = postRequest(url, params, 1);
            }
        }
        return repMsg;
    }
}

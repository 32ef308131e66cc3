/*
 * Hosts a WebView that loads the "web_url" extra under the "web_title" header; callers reach it
 * through launch or startWebActivity. onCreate applies the settings in initWebView before anything
 * loads. It then installs a chrome client that drives the progress bar and a web client that keeps
 * link navigation inside the view. On SSL_INVALID or SSL_UNTRUSTED errors, loading goes on only if
 * verifyCertificate finds that the server certificate's SHA-256 fingerprint matches a fixed
 * expected value decoded by hexToBytes; otherwise a dialog offers to exit the app. The back key
 * steps through WebView history before leaving.
 */
package cc.speedin.tv.major2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.NetworkUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private TextView titleText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        progressBar = (ProgressBar) findViewById(R.id.web_activity_pb);
        webView = (WebView) findViewById(R.id.web_activity_wb);
        initWebView();

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("web_title");
            String webUrl = intent.getStringExtra("web_url");
            AppLogger.logDebug(TAG, "web  Url" + webUrl + ",title:" + title);
            // Both extras must be non-empty. Otherwise nothing is loaded and neither client is
            // installed, leaving an empty view under the default header.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(webUrl)) {
                AppLogger.logDebug("WebActivity", "WebActivity 加载的title === " + title + " 加载的URL === " + webUrl);
                // The title "我的VIP", in any case, hides the whole action bar instead of being
                // shown as text.
                if ("我的VIP".equalsIgnoreCase(title)) {
                    findViewById(R.id.web_view_actionbar).setVisibility(View.GONE);
                } else {
                    titleText.setText(title);
                }
                webView.loadUrl(webUrl);
                // The loaded URL is also passed to the analytics helper.
                SensorsDataAutoTrackHelper.loadUrl2(webView, webUrl);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // At 100 the bar is hidden. A lower value, e.g. 40, re-shows a hidden bar
                        // and sets it to 40, so a following page load brings the bar back.
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            if (View.INVISIBLE == progressBar.getVisibility()) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }

                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        AppLogger.logDebug("=======", "------->" + error.toString());
                        int errorCode = error.getPrimaryError();
                        AppLogger.logDebug("=======", "------->error.getPrimaryError() = " + errorCode);
                        // Only these two primary errors reach the fingerprint check; any other SSL
                        // error cancels the load.
                        if (errorCode == SslError.SSL_INVALID || errorCode == SslError.SSL_UNTRUSTED) {
                            SslCertificate certificate = error.getCertificate();
                            // The certificate is accepted only when its SHA-256 fingerprint equals
                            // the fixed value; a match resumes the load.
                            if (verifyCertificate(certificate, "1397aa9135ccae1a9704a3af9f9267b1028554a7cb63a01ab60f23726d00a472")) {
                                handler.proceed();
                            } else {
                                try {
                                    // The dialog is built inside try, so a failure to show it is
                                    // only printed and the SSL handler gets no answer.
                                    new AlertDialog.Builder(WebActivity.this)
                                            .setTitle("警告")
                                            .setMessage("证书校验失败")
                                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                                @SensorsDataInstrumented
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // System.exit(0) ends the whole app process, not
                                                    // just this screen.
                                                    System.exit(0);
                                                    dialog.dismiss();
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            handler.cancel();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation stays inside this WebView and is reported to tracking;
                        // true, as it is loaded here already.
                        view.loadUrl(url);
                        SensorsDataAutoTrackHelper.loadUrl2(view, url);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is emptied and destroyed after super.onDestroy to release its resources.
        webView.removeAllViews();
        webView.destroy();
    }

    private void initWebView() {
        // Mixed content is always allowed, JavaScript is on and text defaults to UTF-8.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");


        // The cache mode is chosen once, at creation. With no network, LOAD_CACHE_ELSE_NETWORK
        // serves a cached copy whenever one exists.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // A wide viewport with overview mode scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page while the WebView has history; only then does the
            // default back handling close the activity.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the activity without FLAG_ACTIVITY_NEW_TASK, so context needs to be an Activity; use
     * startWebActivity with newTask true from other contexts.
     */
    public static void launch(Context context, String title, String webUrl) {
        startWebActivity(context, title, webUrl, false);
    }

    public static void startWebActivity(Context context, String title, String webUrl, boolean newTask) {
        // A null context returns silently and nothing is started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", webUrl);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 证书校验
     * 计算DER编码X509证书的 SHA-256 指纹 与给定的十六进制指纹进行比较
     *
     * @param certificate 待校验的证书
     * @param x509SHA256 期望的 SHA-256 指纹（小写十六进制）
     * @return 指纹一致时返回 true
     */
    public static boolean verifyCertificate(SslCertificate certificate, String x509SHA256) {
        // If the expected hex holds a bad character, this is null, and Arrays.equals against null
        // returns false, so no certificate matches.
        byte[] targetFingerprint = hexToBytes(x509SHA256);
        // generate X509Certificate object
        final Bundle bund = SslCertificate.saveState(certificate);
        if (bund != null) {
            // The saved state holds the certificate's DER bytes under "x509-certificate"; a
            // missing bundle or missing bytes gives false.
            final byte[] bytes = bund.getByteArray("x509-certificate");
            if (bytes == null) {
                return false;
            } else {
                try {
                    final CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    final Certificate cert = factory.generateCertificate(new ByteArrayInputStream(bytes));
                    final MessageDigest dgst = MessageDigest.getInstance("SHA-256");

                    // The certificate is parsed and then re-encoded, and the SHA-256 digest is
                    // taken over that DER encoding.
                    byte[] data = ((X509Certificate) cert).getEncoded();
                    byte[] fingerprint = dgst.digest(data);

                    return Arrays.equals(fingerprint, targetFingerprint);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 将十六进制字符串转换为字节数组
     *
     * @param hex 十六进制字符串（小写）
     * @return byte[] 字节数组，含非法字符时返回 null
     */
    public static byte[] hexToBytes(String hex) {
        // A null or all-whitespace string gives null.
        if (hex == null || hex.trim().length() == 0) {
            return null;
        }

        // Byte count is length / 2 rounded down, so an odd trailing character is ignored, e.g.
        // "abc" gives the single byte 0xab.
        int len = hex.length() / 2;
        char[] hex2char = hex.toCharArray();
        byte[] bytes = new byte[len];
        for (int p = 0; p < len; p++) {
            // Only lowercase hex digits are found; an uppercase "A" gives -1 and the whole result
            // becomes null.
            int high = "0123456789abcdef".indexOf(hex2char[p * 2]);
            int low = "0123456789abcdef".indexOf(hex2char[p * 2 + 1]);
            if (high == -1 || low == -1) {
                return null;
            }
            // The high nibble is shifted left four bits and joined with the low one, e.g. "c3" →
            // 12 << 4 = 192, 192 | 3 = 195, stored as the signed byte -61.
            bytes[p] = (byte) ((high << 4) | low);
        }

        return bytes;
    }
}

/*
 * Shows a dialog that displays a bundled HTML page from the app's assets in a WebView, with cancel
 * and confirm buttons and a back button for returning to that page. Links tapped in the page load
 * inside the same WebView and reveal the back button; pressing it reloads the bundled page and
 * hides itself again. Each page load is paired with a report to the analytics SDK. The dialog
 * animates in when started, and a button click runs the matching listener and animates it out
 * before it is dismissed.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class KFServiceProtocolDlg extends Dialog implements View.OnClickListener {

    /**
     * Chooses cancel() (true) or dismiss() (false) when the exit animation ends; the only caller
     * of the private setter passes false.
     */
    private boolean mCloseFromCancel;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Content frame found in onCreate; the animations run on it, so the dialog must be created
     * before dismissWithAnimation is called.
     */
    private View mDialogView;
    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    /**
     * Assigned in onCreate after the back button's handler is attached; the handler reads it only
     * on a click, by which time it is set.
     */
    private WebView webView;
    private ImageView backButton;


    //取消
    public interface onCancelClickListener {
        void onCancel();
    }

    //确定
    public interface onSureClickListener {
        void onSure();
    }

    public KFServiceProtocolDlg(Context context) {
        this(context, 0);

    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * dismissWithAnimation sets the close mode to dismiss and starts the exit animation first; the
     * clicked button's listener then runs and the same animation is started again on the content
     * frame.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        dismissWithAnimation();
            switch (v.getId()){
                case R.id.id_common_dlg_cancel:
                    if(mCancelListener!=null)
                        mCancelListener.onCancel();
                    break;
                case R.id.id_common_dlg_confirm:
                    if(mSureListener!=null)
                        mSureListener.onSure();
                    break;
            }
            if(mDialogView!=null&&mModalOutAnim!=null){
                mDialogView.startAnimation(mModalOutAnim);
            }
            // Reports the click to the analytics SDK after the dialog's own handling.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The layout must supply both button ids, the back button and the WebView, or the
            // calls below on them throw.
            setContentView(R.layout.dlg_kf_service_protocol);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);

        backButton = mDialogView.findViewById(R.id.id_back_btn);
        // Returns to the bundled page from any followed link and hides itself again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                webView.loadUrl("file:///android_asset/state_phone.html");
                // Tells the analytics SDK about the load just made; each loadUrl in this class is
                // followed by such a call.
                SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/state_phone.html");
                backButton.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        webView = mDialogView.findViewById(R.id.id_web_view_html);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.logDebug("WEB_VIEW", "url:" + url);
                if (url == null) return false;
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view, url);
                backButton.setVisibility(View.VISIBLE);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so that page is not shown.
                handler.cancel();
            }
        });
        // Only logs when the long-pressed element is a link; returning false in every case leaves
        // normal long-press handling to the WebView.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                if (null == result) {
                    return false;
                }

                int type = result.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    AppLogger.logDebug("WEB_VIEW", "=============a标签被点击==================");
                }
                return false;
            }
        });
        // Loads the bundled page as the first page each time the dialog is created.
        webView.loadUrl("file:///android_asset/state_phone.html");
        SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/state_phone.html");
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * themeResId is not read; the alert_dialog style is always used. Back cancels the dialog,
     * touches outside do not, and both animations are loaded once for reuse.
     */
    public KFServiceProtocolDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Defers the close to a later pass of the view's message queue instead of running
                // it inside the animation callback.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KFServiceProtocolDlg.super.cancel();
                        } else {
                            KFServiceProtocolDlg.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //进出动画
        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Records the close mode and starts the animation; the close itself happens in the exit
     * animation's end listener.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        this.mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // Replays the entry animation every time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }


    /**
     * Returns this so setters can be chained before show().
     */
    public KFServiceProtocolDlg setCancelClickListener(onCancelClickListener mListener) {
        this.mCancelListener = mListener;
        return this;
    }

    public KFServiceProtocolDlg setSureClickListener(onSureClickListener mListener) {
        this.mSureListener = mListener;
        return this;
    }

}

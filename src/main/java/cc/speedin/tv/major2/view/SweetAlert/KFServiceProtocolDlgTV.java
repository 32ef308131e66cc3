/*
 * Shows a local HTML page from the app's assets in a WebView, with cancel and confirm buttons for
 * a TV screen driven by the D-pad. The content view plays an in-animation on every start. A button
 * click plays an out-animation and calls the registered listener's onCancel or onSure. When the
 * out-animation ends, the dialog really closes through the plain Dialog cancel or dismiss, chosen
 * by mCloseFromCancel. onCreate must run before onStart, onClick or dismissWithAnimation, because
 * they all use mDialogView, which onCreate sets.
 */
package cc.speedin.tv.major2.view.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class KFServiceProtocolDlgTV extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {


    /**
     * Both animations are loaded once in the constructor; the out-animation's end listener is what
     * actually closes the dialog.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private View mDialogView;
    /**
     * Set by dismissWithAnimation and read only when the out-animation ends, to choose between the
     * cancel path and the dismiss path.
     */
    private boolean mCloseFromCancel;
    private onClickListener mSureListener;
    private TextView mCancelBtn, mConfirmBtn;

    private WebView webView;

    public KFServiceProtocolDlgTV(Context context) {
        this(context, 0);
    }

    /**
     * themeResId is not used; the dialog always gets R.style.AppTheme.
     */
    public KFServiceProtocolDlgTV(Context context, int themeResId) {
        super(context, R.style.AppTheme);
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
                // dialog dismiss without animation
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // The super versions are called so that closing runs the plain Dialog
                            // behaviour rather than starting another animation.
                            KFServiceProtocolDlgTV.super.cancel();
                        } else {
                            KFServiceProtocolDlgTV.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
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


    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * fromCancel true closes through cancel(), which also notifies any OnCancelListener; the only
     * caller passes false.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The out-animation starts before the listener is called, so the listener runs while the
        // dialog is still showing.
        dismissWithAnimation();
        switch (view.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mSureListener != null) {
                    mSureListener.onCancel();
                }
                break;
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    mSureListener.onSure();
                }
                break;
            default:
                break;
        }
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_kf_service_protocol_h);

        // android.R.id.content holds the inflated layout, so animating it moves the whole dialog
        // body.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        getWindow().setBackgroundDrawableResource(R.color.transparent);

        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mCancelBtn.setOnFocusChangeListener(this);
        mConfirmBtn.setOnFocusChangeListener(this);

        webView = mDialogView.findViewById(R.id.id_web_view_html);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                AppLogger.logDebug("WEB_VIEW", "url:" + url);
                if (url == null) {
                    return false;
                }
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler errorHandler, SslError
                    error) {
                // Any certificate error cancels the load, so the page is not shown over that
                // connection.
                errorHandler.cancel();
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                // An anchor hit only writes a log line; returning false leaves the long click
                // unconsumed.
                switch (hitTestResult.getType()) {
                    case WebView.HitTestResult.ANCHOR_TYPE:
                        AppLogger.logDebug("WEB_VIEW", "=============a标签被点击==================");
                        break;
                }
                return false;
            }
        });

        webView.loadUrl("file:///android_asset/state.html");
        SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/state.html");

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // The confirm button starts with D-pad focus, so onFocusChange paints it with the focused
        // background straight away.
        mConfirmBtn.requestFocus();

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused button gets big_button_bg and the unfocused one gets big_button_bg_2, so
        // only the selected button looks highlighted.
        if (hasFocus) {
            v.setBackground(getContext().getResources().getDrawable(R.drawable.big_button_bg));
        } else {
            v.setBackground(getContext().getResources().getDrawable(R.drawable.big_button_bg_2));
        }

    }

    @Override
    protected void onStart() {
        // Plays the in-animation on the content each time the dialog starts, without calling
        // super.onStart.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Callback for the two buttons: onCancel for the cancel button and onSure for the confirm
     * button.
     */
    public interface onClickListener {
        void onSure();

        void onCancel();
    }

    /**
     * Set the Listener to be called when user click button Listener.
     */
    public KFServiceProtocolDlgTV setClickListener(onClickListener listener) {
        mSureListener = listener;
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back reloads the starting asset page and puts focus back on confirm. Every key returns
        // false here, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            webView.loadUrl("file:///android_asset/state.html");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/state.html");
            mConfirmBtn.requestFocus();
            return false;
        }

        return false;
    }
}

/*
 * Builds a captcha dialog from a fixed layout and routes its three buttons through one onClick.
 * The dialog fetches nothing itself: refresh and submit only call the listener, which can answer
 * with setImage, and close calls the listener and then dismisses.
 */
package cc.speedin.tv.major2.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.speedin.tv.major2.R;

/**
 * 图片验证码弹窗: shows the captcha image; refresh asks for a new one, submit hands on the
 * typed code, close dismisses it.
 */
public class ImageCodeDialog extends Dialog implements View.OnClickListener {

    public interface ImageCodeListener {
        void onRefresh();

        void onSubmit(String imageCode);

        void close();
    }

    private final ImageView imageView;
    private final EditText codeEdit;
    /**
     * May stay null, and every callback checks for it, so without a listener only close does
     * anything, by dismissing.
     */
    private ImageCodeListener listener;

    public ImageCodeDialog(Context context) {
        // The content and views are set up in the constructor, so setImage can be called before
        // show.
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_image_code);
        imageView = findViewById(R.id.id_image_code_img);
        codeEdit = findViewById(R.id.id_et_image_code);
        findViewById(R.id.id_image_code_refresh).setOnClickListener(this);
        findViewById(R.id.id_image_code_submit).setOnClickListener(this);
        findViewById(R.id.id_image_code_close).setOnClickListener(this);
    }

    /** A new image: the code typed for the last one is cleared. */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        codeEdit.setText("");
    }

    public void setListener(ImageCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_image_code_refresh) {
            if (listener != null) listener.onRefresh();
        } else if (id == R.id.id_image_code_submit) {
            // Spaces around the code are trimmed, so "  ab12 " is submitted as "ab12".
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                // An empty or all-space entry is not submitted; the focus goes back to the field
                // instead.
                codeEdit.requestFocus();
            } else if (listener != null) {
                listener.onSubmit(code);
            }
        } else if (id == R.id.id_image_code_close) {
            // The listener hears close before dismiss runs.
            if (listener != null) listener.close();
            dismiss();
        }
    }
}

/*
 * Builds the app's styled alert and list dialogs and manages one indeterminate progress dialog per
 * instance. showProgress and cancelProgress share the dialog field: each show replaces any visible
 * dialog, and cancel closes it and forgets it. The createDialog overloads only build dialogs and
 * never show them, so the caller must call show() on the result.
 */
package cc.speedin.tv.major2.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cc.speedin.tv.major2.R;

@SuppressLint("NewApi")
public class AppMessage {

    /**
     * The progress dialog this instance owns, or null. Each showProgress call replaces it.
     */
    public ProgressDialog dialog = null;

    public void cancelProgress() {
        // A dialog that exists but is no longer showing is left alone and keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            // Cancelling can throw, for example once the host window is gone. The error is only
            // printed, and the reference is still cleared so a later showProgress starts fresh.
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    public Dialog createDialog(Context context, String str) {
        // The OK button has no listener, so pressing it only closes the dialog. Back and outside
        // touches cannot close it.
        return new AlertDialog.Builder(context, R.style.alert_dialog).setIcon(R.drawable.alert_dialog_icon).setTitle(" ")
                .setMessage(str)// 设置内容
                .setPositiveButton(android.R.string.ok, null)// 设置确定按钮
                .setCancelable(false)
                .create();
    }

    public void showProgress(Context context, String str) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context, R.style.customDialog);
        dialog.setMessage(str);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** The progress dialog with the common loading text. */
    public void showProgress(Context context) {
        showProgress(context, context.getString(R.string.common_loading));
    }

    public Dialog createDialog(Context context, String str, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context, R.style.alert_dialog).setIcon(R.drawable.alert_dialog_icon).setTitle(" ").setMessage(str)// 设置内容
                .setPositiveButton(android.R.string.ok, onClickListener)// 设置确定按钮
                .setCancelable(false)
                .create();
    }

    /**
     * This overload stays cancelable, so the back key can close it without running either
     * listener.
     */
    public Dialog createDialog(Context context, String str, DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onOK) {
        return new AlertDialog.Builder(context, R.style.alert_dialog).setIcon(R.drawable.alert_dialog_icon).setTitle(" ").setMessage(str)// 设置内容
                .setNegativeButton(android.R.string.cancel, onCancel)// 设置取消按钮
                .setPositiveButton(android.R.string.ok, onOK)// 设置确定按钮
                .create();
    }

    public Dialog createDialog(Context context, String str[], DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context, R.style.alert_dialog).setItems(str, onClickListener).create();
    }

}

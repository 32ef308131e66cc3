/*
 * Shows a toast through ToastCompat from either a string resource id or text, at a given duration
 * or a fixed short or long one. Most variants then report the shown message to AnalyticsUtils: the
 * resource id for resource toasts, the text for text toasts.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.widget.Toast;

import cc.speedin.tv.major2.view.Toast.ToastCompat;

public class ToastUtil {

	public static void showToastRes(Context context, int resId, int duration) {
		ToastCompat toast = ToastCompat.makeText(context, resId, duration);
		toast.show();
		AnalyticsUtils.showStringResAlert(resId);
	}

	public static void showToastText(Context context, CharSequence text, int duration) {
		ToastCompat toast = ToastCompat.makeText(context, text, duration);
		toast.show();
		// A null text is reported as an empty string rather than dereferenced.
		AnalyticsUtils.showAlert(text != null ? text.toString() : "");
	}

	public static void showLongToastText(Context context, CharSequence text) {
		ToastCompat toast = ToastCompat.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		AnalyticsUtils.showAlert(text != null ? text.toString() : "");
	}

	public static void showShortToastRes(Context context, int resId) {
		ToastCompat toast = ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
		AnalyticsUtils.showStringResAlert(resId);
	}

	public static void showShortToastText(Context context, CharSequence text) {
		ToastCompat toast = ToastCompat.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
		AnalyticsUtils.showAlert(text != null ? text.toString() : "");
	}

	/**
	 * Unlike the other resource variants, this one reports nothing to AnalyticsUtils.
	 */
	public static void showLongToastRes(Context context, int resId) {
		ToastCompat toast = ToastCompat.makeText(context, resId, Toast.LENGTH_LONG);
		toast.show();
	}
}

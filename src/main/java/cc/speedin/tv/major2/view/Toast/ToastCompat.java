/*
 * Wraps one platform Toast. makeText builds it from the application context rather than the
 * caller's, so the toast holds no reference to an activity. show displays it.
 */
package cc.speedin.tv.major2.view.Toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that can be made from any thread's context and shown on the main thread.
 */
public class ToastCompat {
    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        // The resource is resolved with the caller's context before delegating to the text
        // overload.
        return makeText(context, context.getText(resId), duration);
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public void show() {
        toast.show();
    }
}

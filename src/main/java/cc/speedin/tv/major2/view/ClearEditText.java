/*
 * EditText subclass whose two constructors let it be created in code or inflated from a layout.
 * All input behaviour is the parent's.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框 (login, phone binding, prefix search): an EditText inflated from the layouts.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

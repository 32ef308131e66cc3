/*
 * Text view for a text ad. It keeps the AdsSdkContent it shows so callers can read it back.
 * setHorizontal switches between a single scrolling line and plain multi-line text.
 */
package cc.speedin.tv.major2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtatix.ad.entity.AdsSdkContent;

/**
 * 首页文字广告：保存广告内容，横向滚动显示文字
 */
public class ScrollTextView extends TextView {

    private AdsSdkContent adsSdkContent;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdsSdkContent getAdsSdkContent() {
        return adsSdkContent;
    }

    public void setAdsSdkContent(AdsSdkContent adsSdkContent) {
        this.adsSdkContent = adsSdkContent;
    }

    /**
     * @param horizontal true 单行跑马灯循环滚动，false 多行静止显示
     */
    public void setHorizontal(boolean horizontal) {
        setSingleLine(horizontal);
        // A null ellipsize in the false case lets multi-line text show whole instead of being cut.
        setEllipsize(horizontal ? TextUtils.TruncateAt.MARQUEE : null);
        // -1 repeats the marquee without end. It only has effect while ellipsize is MARQUEE.
        setMarqueeRepeatLimit(-1);
        // 跑马灯在选中状态下滚动，不需要焦点
        setSelected(horizontal);
    }
}

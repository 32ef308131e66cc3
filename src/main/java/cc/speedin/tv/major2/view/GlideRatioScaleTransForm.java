/*
 * Glide target that shows the loaded bitmap, then resizes the ImageView's height so the bitmap
 * keeps its aspect ratio at the view's width.
 */
package cc.speedin.tv.major2.view;

import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide自定义图片显示Target 按一定比例来缩放设置后的图片
 */
public class GlideRatioScaleTransForm extends ImageViewTarget<Bitmap> {

    /**
     * 设置显示资源
     *
     * @param resource 资源
     */
    @Override
    protected void setResource(@Nullable Bitmap resource) {
        // A null bitmap leaves the view and its layout untouched.
        if (resource == null) return;
        view.setImageBitmap(resource);
        // 获取Bitmap资源的宽高
        int bitmapWidth = resource.getWidth();
        int bitmapHeight = resource.getHeight();
        // 获取ImageView 当前的 layoutParams
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int viewWidth = view.getWidth();
        // 计算缩放比例
        float mScale = (float) ((viewWidth <= 0 ? params.width : viewWidth) * 0.2) / (float) (bitmapWidth * 0.2);
        // 按照图片的缩放比例计算ImageView的高度
        params.height = (int) (bitmapHeight * mScale);
        // 重新设置ImageView 的 layoutParams
        view.setLayoutParams(params);
    }

    /**
     * 创建 Target
     *
     * @param view 目标视图
     */
    public GlideRatioScaleTransForm(ImageView view) {
        super(view);
    }
}

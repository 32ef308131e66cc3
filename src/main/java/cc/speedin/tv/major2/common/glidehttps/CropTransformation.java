/*
 * Crops a bitmap for Glide to a fixed size. The source is scaled uniformly until it covers the
 * whole target, centred horizontally, and placed vertically according to CropType. Every
 * constructor ends in the four-argument one; the defaults are a size of 0, meaning the source's
 * own size, and CENTER, and the Context versions take Glide's shared bitmap pool. transform draws
 * into a pooled or newly allocated bitmap and returns it wrapped together with that pool.
 */
package cc.speedin.tv.major2.common.glidehttps;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class CropTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int width;
    private int height;
    private CropType cropType;

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    public CropTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropTransformation(BitmapPool bitmapPool) {
        this(bitmapPool, 0, 0);
    }

    public CropTransformation(Context context, int width, int height) {
        this(Glide.get(context).getBitmapPool(), width, height);
    }

    public CropTransformation(BitmapPool bitmapPool, int width, int height) {
        this(bitmapPool, width, height, CropType.CENTER);
    }

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    public CropTransformation(BitmapPool bitmapPool, int width, int height, CropType cropType) {
        this.bitmapPool = bitmapPool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // nothing
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // A width or height of 0 means the source's own dimension is used, for each image anew.
        int width = this.width == 0 ? source.getWidth() : this.width;
        int height = this.height == 0 ? source.getHeight() : this.height;
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        // A pooled bitmap with the matching size and config is reused when one is available;
        // otherwise a new bitmap is allocated.
        Bitmap bitmap = this.bitmapPool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        // Taking the larger ratio makes the scaled image cover the target in both directions.
        // Example: a 200x100 source into a 100x100 target gives max(0.5, 1.0) = 1.0, a 200x100
        // rectangle and left = -50, so the middle 100 columns show.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaleX = source.getWidth() * scale;
        float scaleY = source.getHeight() * scale;
        float left = (width - scaleX) / 2;
        float top = computeOffset(scaleY, height);
        RectF rectF = new RectF(left, top, left + scaleX, top + scaleY);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, null, rectF, null);
        // Wrapping the bitmap with the same pool lets Glide return it to that pool when the
        // resource is released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * The first argument is the scaled height, not a factor; height is the target's. A negative
     * result shifts the image up so the chosen part stays inside the target.
     */
    private float computeOffset(float scale, int height) {
        float top = 0;
        // Example: a scaled image 200 high in a target 100 high gives an offset of 0 for TOP, -50
        // for CENTER and -100 for BOTTOM.
        switch (cropType) {
            case TOP:
                break;
            case CENTER:
                top = (height - scale) / 2;
                break;
            case BOTTOM:
                top = height - scale;
                break;
        }
        return top;
    }

    public String describe() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }

}

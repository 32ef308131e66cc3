/*
 * A Glide transformation that crops a bitmap to the aspect ratio of the requested output and draws
 * it with rounded corners. transform finds the largest centred crop with that ratio, scales the
 * radius by the crop height over the output height, and paints the crop through a BitmapShader
 * into a bitmap from Glide's pool. The result keeps the source's resolution; only its shape
 * follows the request. Corners whose flag is false are filled back in as squares, and all four
 * flags start false, so without setRoundedCorners every corner ends up square.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * 圆角效果
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {
    /**
     * 圆角的大小
     */
    private float radius;

    /**
     * Taken from Glide at construction; used both to get the output bitmap and, through
     * BitmapResource, to hand it back.
     */
    private BitmapPool bitmapPool;

    private boolean topLeftRounded;

    private boolean topRightRounded;

    private boolean bottomLeftRounded;

    private boolean bottomRightRounded;

    public RoundedCornersTransformation(Context context, float r) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        radius = r;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap image = resource.get();
        int width;
        int height;

        // Wide target: take the full image width and the matching height, or the full height if
        // that does not fit. Example: image 1000x800 and output 400x200 give ratio 0.5 and height
        // 500, which fits, so the crop is 1000x500.
        if (outWidth > outHeight) {
            float minRatio = outHeight / (float) outWidth;

            width = image.getWidth();
            height = (int) (image.getWidth() * minRatio);

            if (height > image.getHeight()) {
                height = image.getHeight();
                width = (int) (image.getHeight() * (outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            // Tall target, the mirror case. Example: image 600x1000 and output 200x400 give width
            // 500 at the full height of 1000.
            float minRatio = outWidth / (float) outHeight;

            height = image.getHeight();
            width = (int) (image.getHeight() * minRatio);

            if (width > image.getWidth()) {
                width = image.getWidth();
                height = (int) (image.getWidth() * (outHeight / (float) outWidth));
            }
        } else {
            // When the sides are equal, a square the size of the image's shorter side is taken.
            height = Math.min(image.getWidth(), image.getHeight());
            width = height;
        }

        // The radius is given in output pixels; scaling by crop height over output height keeps
        // the same look once Glide shrinks the result. With a crop 500 high and an output 200 high
        // the scale is 2.5, so a radius of 10 becomes 25.
        final float scale = height / (float) outHeight;

        final float radius = this.radius * scale;

        // A pooled bitmap of this size is reused when available; the code falls back to a new
        // bitmap when the pool returns null.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(image, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Offset of the crop inside the source; translating the shader by its negative centres the
        // crop on the canvas. Example: a 1000x800 source and a 1000x500 crop give y = 150.
        int x = (image.getWidth() - width) / 2;
        int y = (image.getHeight() - height) / 2;
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Square off the left top corner.
        if (!topLeftRounded) {
            // A plain square drawn with the same shader paints the image back over the cut-away
            // corner.
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        // Square off the right top corner.
        if (!topRightRounded) {
            canvas.drawRect(canvas.getWidth() - radius, 0f, canvas.getWidth(), radius, paint);
        }
        // Square off the left bottom corner.
        if (!bottomLeftRounded) {
            canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        // Square off the right bottom corner.
        if (!bottomRightRounded) {
            canvas.drawRect(
                    canvas.getWidth() - radius,
                    canvas.getHeight() - radius,
                    canvas.getWidth(),
                    canvas.getHeight(),
                    paint);
        }

        // Wrapping the bitmap lets Glide return it to the pool when the resource is released.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius and the corners make the key, so another rounding is not read from the cache.
        messageDigest.update((getClass().getName() + radius + topLeftRounded + topRightRounded
                + bottomLeftRounded + bottomRightRounded).getBytes(CHARSET));
    }

    /**
     * The flags take effect on the next transform and change the cache key, so set them before the
     * transformation is used.
     */
    public void setRoundedCorners(boolean topLeftRounded,
                                  boolean topRightRounded,
                                  boolean bottomLeftRounded,
                                  boolean bottomRightRounded) {
        this.topLeftRounded = topLeftRounded;
        this.topRightRounded = topRightRounded;
        this.bottomLeftRounded = bottomLeftRounded;
        this.bottomRightRounded = bottomRightRounded;
    }
}

/*
 * Turns a string into a black-and-white QR code bitmap with ZXing's QRCodeWriter, copying each
 * matrix cell into one ARGB pixel.
 */
package cc.speedin.tv.major2.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * 二维码生成
 */
public class QrCodeEncoder {

    /**
     * 生成二维码图片
     *
     * @param content 二维码内容
     * @param width   宽（像素）
     * @param height  高（像素）
     * @param hints   ZXing 编码参数，可为 null
     * @return 黑白二维码，内容为空或无法编码时返回 null
     */
    public static Bitmap createQrCode(String content, int width, int height, Map<EncodeHintType, ?> hints) {
        // Null or empty content returns null before ZXing is called, so callers must handle a null
        // bitmap.
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix is never smaller than asked, but may be larger for long content.
            width = matrix.getWidth();
            height = matrix.getHeight();
            // The pixel array is row-major: pixel (x, y) sits at y * width + x, so in a 200-wide
            // matrix (3, 2) goes to index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 keeps the opaque black and white exactly; setPixels copies the whole array
            // with a stride of width.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}

/*
 * Renders a string as a QR code bitmap with ZXing. Both encodeString overloads pick a character
 * set with guessAppropriateEncoding and ask MultiFormatWriter for a BitMatrix with no margin. They
 * then copy each module into an ARGB pixel array and wrap that array in a Bitmap. The Context
 * overload sizes the code from the display and paints every pixel, while the size overload paints
 * only set modules. Null content, or an IllegalArgumentException from the writer, returns null.
 */
package android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 使用 ZXing 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * Color written for set modules in both overloads.
     */
    private static final int BLACK = 0xFF5F4139;

    private static final int WHITE = 0xFFFFFFFF;

    private static final int PADDING_SIZE_MIN = 1;

    public Bitmap encodeString(Context context, String strContent) throws WriterException {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The side comes from the shorter screen edge, halved: a 1080x1920 display gives 1080, so
        // the code is requested at 540x540.
        int circle = size.x < size.y ? size.x : size.y;
        int imgHeight = circle >> 1;
        int imgWidth = imgHeight;
        // This check comes after the display query, so a null string still needs a usable Context
        // before it returns null.
        if (strContent == null) {
            return null;
        }
        BitMatrix matrix = null;
        String encoding = guessAppropriateEncoding(strContent);

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        // A zero margin drops the quiet zone, so the modules reach the bitmap edge.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            matrix = new MultiFormatWriter().encode(strContent,
                    com.google.zxing.BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The size is read from the matrix rather than reusing the requested value, because the
        // writer decides the final dimensions.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // Row-major fill: pixel (x, y) sits at y * width + x, which matches the stride passed to
        // setPixels.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if(matrix.get(x, y)) {
                    pixels[offset + x] = BLACK;
                } else {
                    pixels[offset + x] = WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public Bitmap encodeString(String strContent,int circle) throws WriterException {

        if (strContent == null) {
            return null;
        }

        BitMatrix matrix = null;
        String encoding = guessAppropriateEncoding(strContent);

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            matrix = new MultiFormatWriter().encode(strContent,
                    com.google.zxing.BarcodeFormat.QR_CODE, circle, circle, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int width  = matrix.getWidth();
        int height = matrix.getHeight();

        boolean hasCode = false;

        // A new int array is all zeros, and zero as ARGB is fully transparent, so unset modules
        // stay see-through.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // 只填充有码的点，其余保持透明
                if (matrix.get(x , y)) {
                    if (!hasCode) {
                        hasCode = true;
                    }
                    pixels[offset + x ] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height
                , Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as one char is above 0xFF, as in CJK text. Otherwise it returns null,
     * so no CHARACTER_SET hint is sent and ZXing's default applies.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}

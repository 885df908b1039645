/*
 * Helpers used by activities for device identification, launching image crops, saving to the
 * gallery, compositing bitmaps and masking phone numbers. Both crop helpers start a crop activity
 * for a result under PHOTO_REQUEST_CUT, so the caller must handle that request code in its own
 * result callback. Saved images go to a shared public picshare folder, which writeBitmapToGallery
 * creates when needed.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valvirex.android.activity.CropActivity;
import com.valvirex.android.activity.NewCropActivity;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;

public class CommonUtils {

    /**
     * Resolved once when the class loads; writeBitmapToGallery recreates it if it is missing or is
     * a plain file.
     */
    private static final File mImageFolder = Environment.getExternalStoragePublicDirectory("picshare");
    private static final String mFilePrefix = "picshare";
    private static final String mFileSuffix = ".jpg";
    public static final int PHOTO_REQUEST_CAREMA = 1;// 相机
    public static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    public static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Prefers the telephony device id and falls back to Build.SERIAL when the telephony service is
     * absent, the id is null or empty, or reading it throws SecurityException.
     */
    public static String getSerialNumber(Context context) {
        String serial;
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            try {
                serial = ((TelephonyManager) object).getDeviceId();
                if (!TextUtils.isEmpty(serial)) {
                    return serial;
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
        serial = Build.SERIAL;
        return serial;
    }

    public static void cropJpeg(Activity context, Uri uri, String selectedImageType) {
        final Intent crop = new Intent(context, CropActivity.class);
        crop.setDataAndType(uri, selectedImageType);
        context.startActivityForResult(crop, PHOTO_REQUEST_CUT);
    }

    public static void cropJpegImage(Activity context, Uri uri, String selectedImageType) {
        final Intent crop = new Intent(context, NewCropActivity.class);
        crop.setDataAndType(uri, selectedImageType);
        context.startActivityForResult(crop, PHOTO_REQUEST_CUT);
    }

    public static String writeBitmapToGallery(Context context, Bitmap bitmap) {
        boolean tryMkdir = false;
        // A plain file occupying the folder path is deleted before mkdir, which creates only this
        // last directory; any failure returns an empty string instead of a path.
        if (mImageFolder.exists()) {
            if (!mImageFolder.isDirectory()) {
                mImageFolder.delete();
                tryMkdir = mImageFolder.mkdir();
            } else {
                tryMkdir = true;
            }
        } else {
            tryMkdir = mImageFolder.mkdir();
        }
        if (!tryMkdir) {
            return "";
        }
        // Names are picshare plus the current millisecond time plus .jpg, so two saves within the
        // same millisecond get the same name.
        String file_name = mFilePrefix + System.currentTimeMillis() + mFileSuffix;
        File file = new File(mImageFolder, file_name);
        BitmapUtil.writeBitmapToGallery(context, bitmap, file);
        return file.getPath();
    }

    /**
     * 把传入的两张图片信息合并，合并的图片是bitmap
     *
     * @param bitmap1 底图
     * @param bitmap2 叠加的图片
     * @param isCenter true 正中心显示， false ： 显示在第一张图片的底部
     * @return 合并后的bitmap
     */
    public static Bitmap toConformBitmap(Bitmap bitmap1, Bitmap bitmap2, boolean isCenter) {
        if (bitmap1 == null || bitmap2 == null) {
            return null;
        }
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        // create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
        Bitmap newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbitmap);
        // draw src into
        cv.drawBitmap(bitmap1, 0, 0, null);// 在 0，0坐标开始画入src
        if (isCenter) {
            // Centres bitmap2 on the base: a 100x80 base with a 40x20 overlay gives left 30 and
            // top 30. Offsets go negative when the overlay is larger, and the canvas clips
            // whatever falls outside.
            int left = (width / 2) - (bitmap2.getWidth() / 2);
            int top = (height / 2) - (bitmap2.getHeight() / 2);
            cv.drawBitmap(bitmap2, left, top, null);
        } else {
            // Anchors the overlay to the bottom-left corner, so with the same sizes it is drawn at
            // x 0, y 60.
            cv.drawBitmap(bitmap2, 0, height - bitmap2.getHeight(), null);
        }
        // save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 存储
        return newbitmap;
    }

    public static String blurPhone(String account) {
        String phone = "";
        try {
            // Only the text after the first hyphen is kept: "86-12345678901" yields "123*****901",
            // and a tail shorter than 7 characters is returned unmasked. Input without a hyphen,
            // or a null account, gives an empty string.
            if (account.contains("-")) {
                phone = account.substring(account.indexOf("-") + 1);
                if (phone.length() >= 7) {
                    phone = phone.substring(0, 3) + "*****" + phone.substring(phone.length() - 3);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            phone = "";
        }
        return phone;
    }
}

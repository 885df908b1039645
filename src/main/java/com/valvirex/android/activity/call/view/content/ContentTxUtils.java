/*
 * Packs one image into the payload shapes the call content code uses. buildContentFrame decodes a
 * file into an in-memory ContentFrame whose single slice covers the whole image. buildOneImgData
 * builds a multipart/form-data body: a JSON metadata part, then the raw file bytes, framed by the
 * shared boundary strings that getContentType also announces. smallJpeg prepares images for
 * sending by writing a downscaled JPEG, a re-encoded JPEG or a plain copy into the external cache
 * directory, and returns the paths of the non-empty results.
 */
package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.log.L;
import android.utils.BitmapUtil2;

import com.valvirex.android.business.ImageParams;
import com.valvirex.json.JsonUtils;
import com.jalrovik.util.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ContentTxUtils {

    private static final String TAG = (ContentTxUtils.class.getSimpleName()).toLowerCase();

    /**
     * These names serve as the part names and file names of the multipart body, and the image name
     * also links each slice entry to its bytes.
     */
    public static final String DEFAULT_IMG_NAME = "1.jpg";
    public static final String DEFAULT_TXT_NAME = "1.txt";

    /**
     * The receiver can split the parts only if this boundary is the same in getContentType and in
     * every delimiter line. Each part opens with twoHyphens + boundary + lineEnd, and the body
     * closes with the value of end.
     */
    public static String boundary = "-------------------------------------------fD4fH3gL0hK7aI6";
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    public static String multipart_form_data = "multipart/form-data";
    public static String end = twoHyphens + boundary  + twoHyphens + lineEnd;

    public static String getContentType(){
        return multipart_form_data+"; boundary="+ boundary;
    }

    /**
     * Decodes the whole file once and stores it as slice 0, with slice size equal to image size,
     * so a grid reader computes one row and one column. The path must decode to an image, because
     * the dimension reads below need a non-null bitmap.
     */
    public static ContentFrame buildContentFrame(String fileAbsolutePath) {

        ContentFrame contentFrame = new ContentFrame();

        Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
        HashMap<String, byte[]> data = new HashMap<String, byte[]>();
        data.put(DEFAULT_IMG_NAME, BitmapUtil2.bitmapToBytes(bitmap));
        contentFrame.setData(data);

        InternalContentFrameMetadata metaData = new InternalContentFrameMetadata();
        HashMap<Integer, String> slices = new HashMap<Integer, String>();
        slices.put(0, DEFAULT_IMG_NAME);
        metaData.setSlices(slices);
        metaData.setSeq(0);

        metaData.setHeight(bitmap.getHeight());
        metaData.setWidth(bitmap.getWidth());

        metaData.setSliceHeight(bitmap.getHeight());
        metaData.setSliceWidth(bitmap.getWidth());

        contentFrame.setMetadata(metaData);

        // The bitmap is recycled only after its bytes and dimensions have been copied into the
        // frame.
        bitmap.recycle();

        return contentFrame;
    }

    /**
     * Only the image bounds are decoded, so no pixel buffer is allocated, and the file's original
     * bytes go into the image part unchanged. seq is the only value the caller supplies; width,
     * height and slice size all come from the decoded bounds.
     */
    public static byte[] buildOneImgData(long seq, String fileAbsolutePath) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileAbsolutePath, opts);

        // image part: boundary, headers, blank line, then the raw JPEG file bytes

        String jpgStr = twoHyphens + boundary + lineEnd;
        jpgStr += "Content-Disposition: form-data; name=\""+ DEFAULT_IMG_NAME + "\"; filename=\""+ DEFAULT_IMG_NAME + "\"" + lineEnd;
        jpgStr += "Content-Type: application/octet-stream"  + lineEnd;
        jpgStr += lineEnd;
        byte[] jpgByte = jpgStr.getBytes();

        jpgByte = BitmapUtil2.concat(jpgByte, FileUtils.File2byte(fileAbsolutePath));
        jpgByte = BitmapUtil2.concat(jpgByte, lineEnd.getBytes());

        // metadata part: boundary, headers, blank line, then the JSON metadata describing the image

        ContentFrameMetadata contentMetaData = new ContentFrameMetadata();
        contentMetaData.setSeq(seq);

        contentMetaData.setWidth(opts.outWidth);
        contentMetaData.setHeight(opts.outHeight);

        contentMetaData.setSliceWidth(opts.outWidth);
        contentMetaData.setSliceHeight(opts.outHeight);

        ArrayList<ContentSliceInfo> sliceInfo = new ArrayList<ContentSliceInfo>();


        ContentSliceInfo slice = new ContentSliceInfo();
        // Cell id 0 with the name 1.jpg points the receiver at the image part, which carries the
        // same name.
        slice.setCellId(0);
        slice.setFileName(DEFAULT_IMG_NAME);
        sliceInfo.add(slice);

        contentMetaData.setSlices(sliceInfo);

        // The frame metadata becomes a JSON string embedded as the content of a Metadata envelope
        // of type frames, so the second toJson yields JSON that holds JSON text as a string.
        String contentMetadata = JsonUtils.toJson(contentMetaData);
        Metadata metadata = new Metadata();
        metadata.setType("frames");
        metadata.setContent(contentMetadata);
        metadata.setAdditional("");
        String metaStr = JsonUtils.toJson(metadata);

        String txtStr = twoHyphens + boundary + lineEnd;
        txtStr += "Content-Disposition: form-data; name=\""+ DEFAULT_TXT_NAME +"\"; filename=\""+DEFAULT_TXT_NAME+"\"" + lineEnd;
        txtStr += "Content-Type: application/octet-stream"  + lineEnd;
        txtStr += lineEnd;
        txtStr += metaStr + lineEnd;
        byte[] txtByte = txtStr.getBytes();

        // closing boundary; the metadata part is sent before the image part
        String endStr = twoHyphens + boundary + twoHyphens +lineEnd;
        byte[] endByte = endStr.getBytes();

        byte[] resByte = BitmapUtil2.concat(txtByte, jpgByte);
        resByte = BitmapUtil2.concat(resByte, endByte);

        L.i(TAG, "body length: "+resByte.length);

        return resByte;
    }

    /**
     * 1280 * 800 = 1,024,000 pixels; images at or below this count are never scaled.
     */
    private static final int MAX_RESO = 1280 * 800;
    /**
     * Each output is a new file named by a random UUID; paths come back in input order. Images
     * over MAX_RESO are scaled to about that pixel count and saved as JPEG quality 90. Smaller GIF
     * and WebP images are re-encoded as JPEG quality 70 at their own size. Anything else is copied
     * byte for byte.
     */
    public static List<String> smallJpeg(Context context, ImageParams... imageList) {
        List<String> paths = new ArrayList<>(imageList.length);
        File cacheDir = context.getExternalCacheDir();
        int w;
        int h;
        float resultWidth;
        float resultHeight;
        boolean isLandscape = true;
        byte[] tempStorage = new byte[16 * 1024];
        for (ImageParams image : imageList) {
            File output = new File(cacheDir, UUID.randomUUID().toString());
            if (image.w * image.h > MAX_RESO) {
                // w and h become the long and short side, so the ratio below is at most 10000; a
                // square image counts as portrait.
                if (image.w > image.h) {
                    w = image.w;
                    h = image.h;
                    isLandscape = true;
                } else {
                    w = image.h;
                    h = image.w;
                    isLandscape = false;
                }
                // The truncated short/long ratio picks a known screen shape: 1920x1080 gives
                // 1080*10000/1920 = 5625 and maps to 1280x720, 1280x800 gives 6250 and 1024x768
                // gives 7500. Any other ratio falls to default.
                switch (h * 10000 / w) {
                    case 5625:
                        if (isLandscape) {
                            resultWidth = 1280; /* 720P */
                            resultHeight = 720;
                        } else {
                            resultWidth = 720;
                            resultHeight = 1280;
                        }
                        break;
                    case 6250:
                        if (isLandscape) {
                            resultWidth = 1280; /* WXGA */
                            resultHeight = 800;
                        } else {
                            resultWidth = 800;
                            resultHeight = 1280;
                        }
                        break;
                    case 7500:
                        if (isLandscape) {
                            resultWidth = 1024;
                            resultHeight = 768;
                        } else {
                            resultWidth = 768;
                            resultHeight = 1024;
                        }
                        break;
                    default:
                        // Scales both sides by one factor so the area lands near MAX_RESO. For
                        // 2000x1500, sqrt(1,024,000 * 1e6 / 3,000,000) ≈ 584.2, giving about
                        // 1168x876. It uses image.w and image.h unswapped, so the orientation is
                        // kept.
                        float ratioXY = (float) Math.sqrt(MAX_RESO * 1000000.0f / (w * h));
                        resultWidth = ratioXY * image.w / 1000;
                        resultHeight = ratioXY * image.h / 1000;
                        break;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inTempStorage = tempStorage;
                // Subsampling cuts decode memory by an integer step from the long side; for
                // example, w = 4000 gives 3. The matrix scale is computed from the decoded size,
                // so the final dimensions do not depend on this factor.
                if (w > 1280) {
                    options.inSampleSize = w / 1280;
                }
                Bitmap origin = BitmapFactory.decodeFile(image.path, options);

                int width = origin.getWidth();
                int height = origin.getHeight();
                Matrix matrix = new Matrix();
                if (image.orientation != 0)
                    matrix.postRotate(image.orientation);
                matrix.postScale(resultWidth / width, resultHeight / height);

                // 得到新的图片
                Bitmap resized = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
                // save file
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(output);
                    // If the output cannot be opened, the trace is printed and the file stays
                    // empty, so the length check below drops it.
                    resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            //do nothing
                        }
                    }
                }
                L.i(String.format("compress image width=%.0f, height=%.0f, size=%d from width=%d, height=%d, size=%d",
                        resultWidth, resultHeight, output.length(), image.w, image.h, new File(image.path).length()));
                // clean memory
                origin.recycle();
                resized.recycle();
            } else if ("image/gif".equals(image.type) || "image/webp".equals(image.type)) {
                // re-encode as JPEG without resizing
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inTempStorage = tempStorage;
                Bitmap image2 = BitmapFactory.decodeFile(image.path, options);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(output);
                    image2.compress(Bitmap.CompressFormat.JPEG, 70, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }
                L.i(String.format("compress image width=%d, height=%d, size=%d from width=%d, height=%d, size=%d",
                        image.w, image.h, output.length(), image.w, image.h, new File(image.path).length()));
                image2.recycle();
            } else {
                FileUtils.copyFile(new File(image.path), output);
                L.i(String.format("copy image width=%d, height=%d, size=%d", image.w, image.h, output.length()));
            }
            // A zero-length output stays in the cache directory but is not returned, so the list
            // can be shorter than imageList.
            if (output.length() != 0) {
                paths.add(output.getAbsolutePath());
            }
        }
        return paths;
    }

}

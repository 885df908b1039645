package android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像处理工具类
 * 
 */
public class ImageUtils2 {
	/**
	 * Tag shared by every log call in this class.
	 */
	private static final String TAG = "Images";

	private ImageUtils2() {
	}

	/**
	 * Returns a rounded rect bitmap for the specified bitmap unless the bitmap
	 * is null where it will instead return null.
	 * 
	 * @param bitmap
	 *            seed the rounded bitmap from
	 * @return rounded bitmap (or null if passed a null object for bitmap)
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rect is (left, top, right, bottom)
		Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Starts fully transparent so the area outside the rounded shape stays clear in the
		// output.
		map.eraseColor(0);
		Canvas canvas = new Canvas(map);
		canvas.drawColor(0);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		// Radii of half the width and height turn the shape into an ellipse, or a circle for
		// square input; for 100x60 the radii are 50 and 30.
		canvas.drawRoundRect(rectF, width / 2, height / 2, paint);
		// SRC_IN keeps source pixels only where the destination is already opaque, so the shape
		// must be drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return map;
	}

	/**
	 * create rounded rect bitmap from an image file and save it, unless the
	 * destination file already exists.
	 */
	public static void saveRoundedBitmapFile(String srcFile, String destFile) {
		File file = new File(destFile);
		if (file.exists()) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcFile);
		if (bitmap == null) {
			Log.e(TAG, "cannot create round bitmap since source is null.");
			return;
		}
		Bitmap round = toRoundedBitmap(bitmap);
		// Safe to recycle here because toRoundedBitmap drew into its own bitmap.
		bitmap.recycle();
		// saveBitmapAsPng recycles the rounded bitmap after writing it.
		saveBitmapAsPng(destFile, round);
	}

	/**
	 * crop a rect of an image, then save to a file.
	 * cropped rect center is the image center.
	 */
	public static void saveCroppedRegionFile(String originalFile, String destFile, int width, int height) {
		// Unlike saveRoundedBitmapFile, an existing destination is replaced, and it is already
		// gone if decoding then fails.
		File file = new File(destFile);
		if(file.exists()) {
			file.delete();
		}
		// crop a rect of image as avatar
		BitmapRegionDecoder decoder = null;
		try {
			decoder = BitmapRegionDecoder.newInstance(originalFile, false);
		} catch (IOException e) {
			Log.e(TAG, "cannot create BitmapRegionDecoder", e);
		}
		if (decoder != null) {
			int imgHeight = decoder.getHeight(); //当前图片高度
			int imgWidth = decoder.getWidth(); //当前图片宽度
			Rect rect = new Rect();
			// Crops a centered width x height region; a dimension smaller than requested is kept
			// whole, so the output can be smaller than asked. An 800x600 image cropped to 400x400
			// gives rect (200, 100, 600, 500).
			if(imgHeight > height) {
				rect.top = (imgHeight - height) / 2;
				rect.bottom = rect.top + height;
			}else {
				rect.top = 0;
				rect.bottom = imgHeight;
			}
			if(imgWidth > width) {
				rect.left = (imgWidth - width) / 2;
				rect.right = rect.left + width;
			}else {
				rect.left = 0;
				rect.right = imgWidth;
			}

			Bitmap bitmap = decoder.decodeRegion(rect, null);
			// The decoded region is recycled inside saveBitmapAsPng.
			saveBitmapAsPng(destFile, bitmap);
			decoder.recycle();
		}
	}
	
	/**
	 * Writes a center-cropped, scaled PNG of exactly width x height; nothing is written when the
	 * source cannot be decoded, but an existing destination is still removed.
	 */
	public static void saveScaledBitmapFile(String originalFile, String destFile, int width, int height) {
		File file = new File(destFile);
		if(file.exists()) {
			file.delete();
		}
		Bitmap bitmap = decodeClippedBitmap(originalFile, width, height);
		if(bitmap != null) {
			saveBitmapAsPng(destFile, bitmap);
			// saveBitmapAsPng has usually recycled it already; the check avoids recycling twice.
			if(!bitmap.isRecycled()) bitmap.recycle();
		}
	}

	/**
	 * Crops the largest centered region with the aspect ratio width:height, then scales it to
	 * exactly width x height. Returns null when no decoder can be created; width and height must
	 * be positive because they are divisors.
	 */
	public static Bitmap decodeClippedBitmap(String file, int width, int height) {
		BitmapRegionDecoder decoder = null;
		try {
			decoder = BitmapRegionDecoder.newInstance(file, false);
		} catch (IOException e) {
			Log.e(TAG, "cannot create BitmapRegionDecoder", e);
		}

		if (decoder != null) {
			int imgHeight = decoder.getHeight(); //当前图片高度
			int imgWidth = decoder.getWidth(); //当前图片宽度
			Rect rect = new Rect();
			int clipWidth, clipHeight; // 剪切大小
			//需要计算原图相对应视图的比例进行剪切
			if(imgWidth * height > imgHeight * width) {
				//左右剪切
				clipHeight = imgHeight;
				clipWidth = imgHeight * width / height;
			}else {
				//上下剪切
				clipWidth = imgWidth;
				clipHeight = imgWidth * height / width;
			}
			Log.i(TAG, String.format("clip ratio (%d:%d) image (%d, %d) to (%d, %d)",width, height, imgWidth, imgHeight, clipWidth, clipHeight));

			// Clip sizes never exceed the image, so the else branches only run when they are equal
			// and take the full extent.
			if(imgHeight > clipHeight) {
				rect.top = (imgHeight - clipHeight) / 2;
				rect.bottom = rect.top + clipHeight;
			}else {
				rect.top = 0;
				rect.bottom = imgHeight;
			}
			if(imgWidth > clipWidth) {
				rect.left = (imgWidth - clipWidth) / 2;
				rect.right = rect.left + clipWidth;
			}else {
				rect.left = 0;
				rect.right = imgWidth;
			}

			Bitmap bitmap = decoder.decodeRegion(rect, null);
			decoder.recycle();
			// Skips the scaling copy when the clip already has the target size.
			if(bitmap.getWidth() == width && bitmap.getHeight() == height) {
				return bitmap;
			}else {
				Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				bitmap.recycle();
				return destBitmap;
			}
		}
		return null;
	}

	/**
	 * Clip a region from bitmap based on specified ratio, then scale it to
	 * widthRatio x heightRatio if needed.
	 *
	 * @param bitmap source bitmap
	 * @param widthRatio target width
	 * @param heightRatio target height
	 *
	 * @return clipped bitmap, or null if it cannot be decoded
	 */
	public static Bitmap clipBitmapRatio(Bitmap bitmap, int widthRatio, int heightRatio) {
		BitmapRegionDecoder decoder = null;
		try {
			// The bitmap is encoded to bytes because the region decoder only reads encoded data;
			// the cropping below matches decodeClippedBitmap.
			byte[] data = BitmapUtil.toByteArray(bitmap, 100);
			decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
		} catch (IOException e) {
			Log.e(TAG, "cannot create BitmapRegionDecoder", e);
		}

		if (decoder != null) {
			int imgHeight = decoder.getHeight(); //当前图片高度
			int imgWidth = decoder.getWidth(); //当前图片宽度
			Rect rect = new Rect();
			int clipWidth, clipHeight; // 剪切大小
			//需要计算原图相对应视图的比例进行剪切
			if(imgWidth * heightRatio > imgHeight * widthRatio) {
				//左右剪切
				clipHeight = imgHeight;
				clipWidth = imgHeight * widthRatio / heightRatio;
			}else {
				//上下剪切
				clipWidth = imgWidth;
				clipHeight = imgWidth * heightRatio / widthRatio;
			}
			Log.i(TAG, String.format("clip ratio (%d:%d) image (%d, %d) to (%d, %d)",widthRatio, heightRatio, imgWidth, imgHeight, clipWidth, clipHeight));

			if(imgHeight > clipHeight) {
				rect.top = (imgHeight - clipHeight) / 2;
				rect.bottom = rect.top + clipHeight;
			}else {
				rect.top = 0;
				rect.bottom = imgHeight;
			}
			if(imgWidth > clipWidth) {
				rect.left = (imgWidth - clipWidth) / 2;
				rect.right = rect.left + clipWidth;
			}else {
				rect.left = 0;
				rect.right = imgWidth;
			}

			Bitmap result = decoder.decodeRegion(rect, null);
			decoder.recycle();
			if(result.getWidth() == widthRatio && result.getHeight() == heightRatio) {
				return result;
			}else {
				Bitmap destBitmap = Bitmap.createScaledBitmap(result, widthRatio, heightRatio, true);
				result.recycle();
				return destBitmap;
			}
		}
		return null;
	}

	/**
	 * overlay an image file to a resource bitmap.
	 *
	 * @param context
	 * @param resourceId background image
	 * @param rect the image region within background image.
	 * @param file should be clipped to fix the rect. only support PNG image
	 * @return result after overlay.
	 */
	public static Bitmap overlayFileOnResource(Context context, int resourceId, Rect rect, String file) {
		Preconditions.checkNotNull(context, "context cannot be null");
		Preconditions.checkNotNull(rect, "rect cannot be null");
		Preconditions.throwIfTrue(TextUtils.isEmpty(file), "dest path is null");

		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Must be mutable because setPixels below writes into the background.
		options.inMutable = true;
		Bitmap background = BitmapFactory.decodeResource(res, resourceId, options);
		if(background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		// The rect must lie inside the background with nonzero width and height; otherwise an
		// IllegalArgumentException is thrown.
		boolean valid = (isInRange(rect.left, rect.right, 0, bgWidth) && isInRange(rect.top, rect.bottom, 0, bgHeight));
		if(!valid) throw new IllegalArgumentException("invalid rect");
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		// Clipped and scaled to exactly the rect size, so the pixel array below fits it.
		Bitmap fgbm = decodeClippedBitmap(file, width, height);
		if(fgbm == null) {
			return null;
		}

		int[] pixels = new int[width * height];
		fgbm.getPixels(pixels, 0, width, 0, 0, width, height);
		fgbm.recycle();
		// Copies raw pixels without blending, so transparent pixels from the file replace the
		// background there.
		background.setPixels(pixels, 0, width, rect.left, rect.top, width, height);

		return background;
	}

	/**
	 * 合成一个透明的bitmap到指定的资源图片背景上
	 * @param rect    背景的目标区域
	 * @param fgbm    待合并的小图，一般是透明bitmap,并且大小必须大于等于 rect
	 */
	public static Bitmap compositeBitmaps(Context context, int resId, Rect rect, Bitmap fgbm) {
		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap bgbm = BitmapFactory.decodeResource(res, resId, options);
		if(bgbm == null) {
			return null;
		}
		int bgWidth = bgbm.getWidth();
		int bgHeight = bgbm.getHeight();
		int fgWidth = fgbm.getWidth();
		int fgHeight = fgbm.getHeight();

		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		//验证区域和bitmap的大小
		boolean valid = (isInRange(rect.left, rect.right, 0, bgWidth) && isInRange(rect.top, rect.bottom, 0, bgHeight)
				&& (width <= fgWidth) && (height <= fgHeight)
		);

		if(!valid) return null;

		Bitmap bm = Bitmap.createBitmap(bgbm.getWidth(), bgbm.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bm);
		canvas.drawBitmap(bgbm, 0, 0, null);
		canvas.clipRect(rect);
		canvas.drawBitmap(fgbm, rect.left, rect.top, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bm;
	}
	
	/**
	 * merge a bitmap into a given rect of a resource bitmap.
	 *
	 * @param resourceId background image
	 * @param rect the image region within background image.
	 * @param fgbm foreground bitmap; its centered region of the rect's size is copied.
	 * @return result after overlay.
	 */
	public static Bitmap mergeBitmapIntoResource(Context context, int resourceId, Rect rect, Bitmap fgbm) {
		Preconditions.checkNotNull(context, "context cannot be null");
		Preconditions.checkNotNull(rect, "rect cannot be null");
		Preconditions.checkNotNull(fgbm, "fore bitmap cannot be null");

		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap bgbm = BitmapFactory.decodeResource(res, resourceId, options);
		if(bgbm == null) {
			return null;
		}
		int bgWidth = bgbm.getWidth();
		int bgHeight = bgbm.getHeight();
		int fgWidth = fgbm.getWidth();
		int fgHeight = fgbm.getHeight();

		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		Log.i("AlexLee", TAG + " mergeImage bgWidth " + bgWidth + " bgHeight " + bgHeight + " fgWidth " + fgWidth + " fgHeight " + fgHeight + " width " + width + " height " + height);
		Log.i("AlexLee", TAG + " mergeImage bgformat " + bgbm.getConfig() + " fgbm format " + fgbm.getConfig());
		boolean valid = (isInRange(rect.left, rect.right, 0, bgWidth) && isInRange(rect.top, rect.bottom, 0, bgHeight)
				&& (width <= fgWidth) && (height <= fgHeight)
			);

		// The rect must fit inside the background and be no larger than fgbm.
		if(!valid) throw new IllegalArgumentException("invalid rect");

		// Takes the centered part of fgbm. For a 200x200 foreground and a 100x80 rect, startX is
		// 50 and startY is 60.
		int startX = (fgWidth - width) / 2;
		int startY = (fgHeight- height) / 2;
		int[] pixels = new int[width * height];
		fgbm.getPixels(pixels, 0, width, startX, startY, width, height);
		// Replaces pixels in place; the returned bitmap is the decoded resource itself.
		bgbm.setPixels(pixels, 0, width, rect.left, rect.top, width, height);
		
		return bgbm;
	}

	/**
	 * Rejects empty spans because start must be below end; end may equal rangeEnd since Rect right
	 * and bottom are exclusive.
	 */
	private static boolean isInRange(int start, int end, int rangeStart, int rangeEnd) {
		return (rangeStart <= start && start < end && end <= rangeEnd);
	}

	/**
	 * Recycles the bitmap after writing, so callers must not use it afterwards. PNG is lossless,
	 * so the quality value is ignored.
	 */
	public static void saveBitmapAsPng(String path, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			// When the file cannot be opened, nothing is written and the bitmap stays unrecycled.
			Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
		} finally {
			if (fos != null) {
				StreamUtil.closeQuietly(fos);
			}
		}
	}

}

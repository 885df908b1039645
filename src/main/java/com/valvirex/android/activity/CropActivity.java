/*
 * Lets the user crop a picture, passed as the intent's data Uri, to a fixed square and hands back
 * the result. onCreate calls loadScaledBitmap. It reads the EXIF rotation from a file path derived
 * from the Uri, measures the image with a bounds-only decode, picks a sample size from the screen
 * size, then decodes at that size and rotates the picture upright. The intent's type decides how
 * the file path is found, and any other type skips rotation. The options menu either cancels or
 * crops; cropping scales the result to 320×320 and returns it as the "data" extra.
 */
package com.valvirex.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valvirex.android.R;
import com.edmodo.cropper.CropImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.util.image.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪相机拍摄或相册选取的图片，读取时按屏幕大小压缩。
 */
public class CropActivity extends AppCompatActivity {

	public static final String TYPE_CAMERA = "type_camera";     //直接由相机拍摄获取图片
	public static final String TYPE_GALLERY = "type_gallery";   //直接由相册获取图片

	private CropImageView cropImageView;
	private static final int CROP_ASPECT_X = 5; //裁剪框的x/y固定5/5(正方形)比例
	private static final int GUIDELINE_ON = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		configureActionBar(true);

		Bitmap bitmap = null;
		try {
			// The display's width and height are the target size, so the decoded bitmap stays near
			// screen resolution instead of full camera resolution.
			bitmap = loadScaledBitmap(getIntent().getData(), getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), getIntent().getType());
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
		}

		cropImageView = findViewById(R.id.CropImageView);
		cropImageView.setImageBitmap(bitmap);
		cropImageView.setFixedAspectRatio(true);
		// The same value goes in for both sides, which gives a 1:1 ratio. With the fixed ratio set
		// above, the crop frame stays square.
		cropImageView.setAspectRatio(CROP_ASPECT_X, CROP_ASPECT_X);
		cropImageView.setGuidelines(GUIDELINE_ON);
	}

	//按指定大小采样读取图片，并按 EXIF 信息旋转
	private Bitmap loadScaledBitmap(Uri uri, int reqWidth, int reqHeight, String type) {
		Bitmap scaledBitmap = null;
		try {
			String imagePath = null;
			// A camera Uri is taken as a file Uri whose path is the file itself, and a gallery Uri
			// goes through resolveImagePath. For any other type imagePath stays null and the
			// rotation stays 0.
			if (TYPE_CAMERA.equals(type)) {
				imagePath = uri.getPath();
			} else if (TYPE_GALLERY.equals(type)) {
				imagePath = resolveImagePath(uri);
			}

			int orientation = 0;
			if (imagePath != null) {
			    orientation = readExifRotation(imagePath);
            }

			// The Uri is opened twice, once here for the size and once for the pixels, because
			// each decode uses up its own stream.
			BitmapFactory.Options sizeOptions = readImageBounds(uri);
			int sampleSize = calculateSampleSize(sizeOptions.outWidth, sizeOptions.outHeight, reqWidth, reqHeight);
			scaledBitmap = decodeSampledBitmap(uri, sampleSize);
			scaledBitmap = rotateBitmap(scaledBitmap, orientation);
		} catch (Exception ex) {
			// Every failure, including a missing file, is rethrown unchecked so that the catch in
			// onCreate sees it.
			throw new RuntimeException(ex);
		}

		return scaledBitmap;
	}

	private BitmapFactory.Options readImageBounds(Uri uri) throws FileNotFoundException, IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream builds no bitmap and only fills outWidth and
		// outHeight, so the full image is never held in memory here.
		options.inJustDecodeBounds = true;
		InputStream openInputStream = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(openInputStream, null, options);
		openInputStream.close();
		return options;
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, and forces at least 2 once either
	 * side exceeds the target. Example: 4000×3000 against 1080×1920 gives round(1.5625)=2 and
	 * round(3.70)=4, so 2. 1200×1800 gives 1 and 1, which is raised to 2. An image within both
	 * limits keeps 1.
	 */
	private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			if (sampleSize == 1) {
				sampleSize = 2;
			}
		}
		return sampleSize;
	}

	private Bitmap decodeSampledBitmap(Uri uri, int sampleSize) throws FileNotFoundException, IOException {
		Bitmap decodeSampledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// BitmapFactory rounds inSampleSize down to a power of two, so a computed 3 decodes at
		// half size, not a third.
		options.inSampleSize = sampleSize;
		InputStream openInputStream = getContentResolver().openInputStream(uri);
		decodeSampledBitmap = BitmapFactory.decodeStream(openInputStream, null, options);
		openInputStream.close();
		return decodeSampledBitmap;
	}

	private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation);
			// For 90 or 270 degrees the new bitmap has its width and height swapped. The filter
			// flag smooths the rotated pixels.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	//读取 JPEG 图像的 EXIF 旋转信息
	public int readExifRotation(String imageName) {
		int rotate = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imageName);
			// A missing tag reads as ORIENTATION_NORMAL. That value and every other one, mirrored
			// ones included, fall to the default case and give 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Uri　路径解析。
	 */
	public String resolveImagePath(Uri uri) {
		if (uri == null) {
			return null;
		}

		String uriString = uri.toString();
		if (uriString.startsWith("file://")) {
			int index = uriString.indexOf("file://") + "file://".length();
			return uriString.substring(index, uriString.length());
		}

		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		// getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA column.
		// Only the first row is read.
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		return picturePath;
	}

	protected void configureActionBar(boolean displayHome) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(displayHome);
			actionBar.setDisplayHomeAsUpEnabled(displayHome);
		}
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// The crop item is added with a title only, so it is recognised by comparing its title
		// with the same string resource used in onCreateOptionsMenu.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (getResources().getString(R.string.crop_and_save).equals(item.getTitle())) {
			returnCroppedImage();
		}
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}

	private void returnCroppedImage() {
		Bitmap croppedImage = cropImageView.getCroppedImage();

		Intent data = new Intent();
		// A null crop still returns RESULT_OK, but the intent then has no "data" extra, so callers
		// must check for it.
		if (croppedImage != null) {
			Bitmap resultBitmap = BitmapUtil.scale(croppedImage, 320, 320);
			data.putExtra("data", resultBitmap);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added with a title only, which is what onOptionsItemSelected matches. The
		// flags ask for the title to show in the bar when there is room.
		MenuItem item = menu.add(R.string.crop_and_save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

}

/*
 * Builds framed avatar images and caches them as PNG files in a nemoavatar cache directory. Three
 * public loaders differ only in the dimension resources and file name prefix they pass to
 * loadAvatar. loadAvatar shows the default image for a blank url, shows the cached file if one
 * exists, and otherwise loads the url through ImageLoader. Once that bitmap arrives, it is clipped
 * and merged into the frame on an io thread, saved, and shown from the file on the main thread.
 * pendingViews and cancel make sure a finished merge reaches only a view still bound to its url,
 * and init must run before any load because it sets cacheDir and imageLoader.
 */
package android.utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.mobileapp.utils.R;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.utils.CommonUtils2;
import android.utils.ImageUtils2;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class AvatarCache {

    /**
     * Log tag shared by the static helpers and the merge step.
     */
    final static String TAG = AvatarCache.class.getSimpleName();

    /**
     * Holds the url last requested for each view. As a WeakHashMap it drops an entry once its view
     * is garbage collected, so pending loads never keep views alive; the main-thread callback
     * reads it back through isViewBoundTo.
     */
    private Map<View, String> pendingViews =
            new WeakHashMap<>();

    ImageLoader imageLoader;
    private File cacheDir;

    private final static String BIG_AVATAR_PREFIX = "nemo_avatar_big_";
    private final static String SMALL_AVATAR_PREFIX = "nemo_avatar_small_";
    private final static String MEMBER_AVATAR_PREFIX = "nemo_avatar_member_";
    private final static String AVATAR2_PREFIX = "nemo_avatar2_";

    /**
     * Created eagerly; cacheDir and imageLoader stay null until init is called.
     */
    private static AvatarCache instance = new AvatarCache();

    public static AvatarCache getInstance() {
        return instance;
    }

    private AvatarCache() {
    }

    public void init(Context context) {
        // Uses the external cache when storage is mounted and the internal cache otherwise, then
        // narrows either one to a nemoavatar subdirectory that is created if missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cacheDir = context.getExternalCacheDir();
        else
            cacheDir = context.getCacheDir();
        cacheDir = new File(cacheDir, "nemoavatar");
        if (!cacheDir.exists())
            cacheDir.mkdir();

        imageLoader = ImageLoader.getInstance();
    }

    public void loadMemberAvatar(Context context, String url, ImageView imageView, int frameResId, int defaultImageResId) {

        Resources res = context.getResources();
        // The four dimensions form the Rect of the frame area that holds the picture; its width
        // and height are the clip size, so left 10, top 10, right 90, bottom 90 gives an 80 by 80
        // clip.
        int left = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_left);
        int top = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_top);
        int right = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_right);
        int bottom = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_bottom);

        loadAvatar(MEMBER_AVATAR_PREFIX, context, url, imageView, defaultImageResId, frameResId, new Rect(left, top, right, bottom));
    }

    public void loadBigAvatar(Context context, String url, ImageView imageView, int frameResId, int defaultImageResId) {

        Resources res = context.getResources();
        int left = res.getDimensionPixelSize(R.dimen.nemo_avatar_left);
        int top = res.getDimensionPixelSize(R.dimen.nemo_avatar_top);
        int right = res.getDimensionPixelSize(R.dimen.nemo_avatar_right);
        int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar_bottom);

        // Each style has its own prefix, so one url gets a separate cached file for the member,
        // big and avatar2 frames.
        loadAvatar(BIG_AVATAR_PREFIX, context, url, imageView, defaultImageResId, frameResId, new Rect(left, top, right, bottom));
    }

    public void loadAvatar2(Context context, String url, ImageView imageView, int frameResId, int defaultImageResId) {

        Resources res = context.getResources();
        int left = res.getDimensionPixelSize(R.dimen.nemo_avatar2_left);
        int top = res.getDimensionPixelSize(R.dimen.nemo_avatar2_top);
        int right = res.getDimensionPixelSize(R.dimen.nemo_avatar2_right);
        int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar2_bottom);

        loadAvatar(AVATAR2_PREFIX, context, url, imageView, defaultImageResId, frameResId, new Rect(left, top, right, bottom));
    }

    private void loadAvatar(String prefix, Context context, String url, final ImageView imageView, int defaultImageResId, int frameResId, Rect rect)
    {
        // The view shows only the last url asked for it; cancel unbinds it.
        pendingViews.put(imageView, url);

        if (CommonUtils2.isBlank(url)) {
            imageLoader.loadResource(imageView, defaultImageResId);
            return;
        }

        // The file name is the prefix followed by the url hash, giving a stable path for the same
        // url and style across calls.
        final String outputPath = cacheDir.getAbsolutePath() + File.separator + prefix + hashName(url);

        File file = new File(outputPath);

        // A file of 100 bytes or fewer is not trusted as a finished avatar, so the merge is done
        // again.
        if (file.exists() && file.length() > 100) {
            imageLoader.load(outputPath, imageView);
            return;
        }

        imageLoader.loadWithListener(url, imageView, defaultImageResId, new RequestListener() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // Returning false lets Glide run its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The cast requires the loader to deliver a Bitmap here; any other resource type
                // throws ClassCastException.
                return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
            }

            public boolean onBitmapReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                final String sdcardPath = imageLoader.getCachedPath(url);
                // merge the loaded bitmap into the frame, save it to outputPath, then show the saved file
                Observable.just((Integer) 0)
                        .subscribeOn(Schedulers.io())
                        .map(value->{

                            // For a Rect of 10, 10, 90, 90 this gives 80 by 80, the size the
                            // loaded bitmap is clipped to before merging.
                            int width = rect.right - rect.left;
                            int height = rect.bottom - rect.top;

                            Bitmap result = null;
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(sdcardPath, options);

                            try {
                                // Clipping must come first so the picture fits the frame's inner
                                // Rect. Any exception in clipping, merging or saving is logged and
                                // leaves the step reporting false.
                                result = ImageUtils2.mergeBitmapIntoResource(context, frameResId, rect, ImageUtils2.clipBitmapRatio(resource, width, height));
                                saveBitmap(outputPath, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "merge nemo avatar occured exception. e: " + e);
                            }

                            // True only when a merged bitmap was produced, which gates the reload
                            // below.
                            return result != null;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            // The view is reloaded from outputPath only after a merge has
                            // succeeded, and only while it is still bound to this url.
                            if (value && isViewBoundTo(url, pendingViews, imageView))
                                imageLoader.load(outputPath, imageView);
                        });

                // Returning false lets Glide put the raw bitmap on the view at once; the merged
                // file replaces it later.
                return false;
            }
        });

    }

    /**
     * A view that was cancelled or collected maps to null, which never equals url, so such views
     * are skipped.
     */
    static boolean isViewBoundTo(String url, Map<View, String> viewMap, View view) {
        String boundUrl = viewMap.get(view);
        return url.equals(boundUrl);
    }

    private static String hashName(String url) {
        // String.hashCode can be negative, so a file name may contain a minus sign.
        return String.valueOf(url.hashCode());
    }

    static void saveBitmap(final String outputPath, final Bitmap bitmap) {

        FileOutputStream output = null;
        try {

            output = new FileOutputStream(outputPath);
            // The whole bitmap is written as PNG into the file at outputPath. Only
            // FileNotFoundException is caught, and the stream is closed in finally either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
        } finally {
            if (output != null)
                StreamUtil.closeQuietly(output);
        }
    }

    /**
     * Returns null when the file cannot be opened or decoded, because every exception is
     * swallowed.
     */
    private static Bitmap readBitmap(String path) {

        FileInputStream stream = null;
        Bitmap result = null;
        try {
            stream = new FileInputStream(path);
            result = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
        } finally {
            if (stream != null)
                StreamUtil.closeQuietly(stream);
        }

        return result;
    }

    /**
     * Unbinds the view, so a load still running for it no longer shows its result there.
     */
    public <T extends View> void cancel(T view) {
        // After removal, isViewBoundTo returns false for this view, so the main-thread step does
        // not load the merged file into it.
        pendingViews.remove(view);
    }

}

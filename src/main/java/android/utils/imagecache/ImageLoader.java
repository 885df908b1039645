package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.l;
import com.bumptech.glide.request.f;
import com.bumptech.glide.request.g;

import io.reactivex.ab;
import io.reactivex.z;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Created eagerly. context and cacheDir stay null until init is called, and every method
     * without a Context parameter relies on them.
     */
    private static ImageLoader INSTANCE = new ImageLoader();
    private File cacheDir;
    Context context;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private ImageLoader() { }

    public void init(Context context) {
        this.context = context;

        File appCacheDir;
        // Falls back to internal cache storage when external storage isn't mounted. mkdir creates
        // only the last level, so the chosen cache directory must already exist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = context.getExternalCacheDir();
        } else {
            appCacheDir = context.getCacheDir();
        }
        cacheDir = new File(appCacheDir, "imagecache");
        if (!cacheDir.exists()) cacheDir.mkdir();
    }

    public String getCachedPath(String url) {
        // The key is the decimal hashCode of the URL, so URLs with equal hash codes map to the
        // same file name. A missing file returns null.
        String key = String.valueOf(url.hashCode());
        File cachedFile = new File(cacheDir, key);
        if (cachedFile.exists())
            return cachedFile.getAbsolutePath();
        else
            return null;
    }

    public void load(ImageView imageView) {
        GlideApp.with(context).a(imageView);
    }

    public void load(Context context, ImageView imageView) {
        GlideApp.with(context).a(imageView);
    }

    public void loadWithOptions(Context context, ImageView imageView, String url, g options) {
        GlideApp.with(context).a(imageView);
        GlideApp.with(context)
                .a(url)
                .a(options)
                .a(imageView);

    }

    public void loadResource(ImageView imageView, @DrawableRes int resourceId) {
        GlideApp.with(context)
                .a(resourceId)
                .a(imageView);
    }


    public void loadResource(ImageView imageView, int resId, g requestOptions) {
        // A null options argument simply skips the options call.
        if (requestOptions == null) {
            GlideApp.with(context)
                    .a(resId)
                    .a(imageView);
        } else {
            GlideApp.with(context)
                    .a(resId)
                    .a(requestOptions)
                    .a(imageView);
        }
    }

    public void loadBitmap(ImageView imageView, Bitmap bitmap) {
        GlideApp.with(context)
                .a(bitmap)
                .a(imageView);
    }

    public void loadResource(Context context, ImageView imageView, @DrawableRes int resourceId) {
        GlideApp.with(context)
                .a(resourceId)
                .a(imageView);
    }

    public void preloadBitmap(String url, f<Bitmap> listener) {
        GlideApp.with(context)
                .a()
                .a(url)
                .a(listener)
                .q();
    }

    public void loadCroppedResource(ImageView imageView, @DrawableRes int resourceId) {
        g options = new g()
                .e(new l())
                .q(resourceId)
                .o(resourceId);

        GlideApp.with(context)
                .a(resourceId)
                .a(options)
                .a(imageView);
    }

    // -- rxjava
    public z<Bitmap> loadBitmapObservable(String url) {
        return z.a((ab<Bitmap> emitter) -> {
                    // get() blocks until the request finishes. If it throws, the lambda exits
                    // before onComplete.
                    emitter.onNext(GlideApp.with(context).a().a(url).q().get());
                    emitter.onComplete();
                })
                .c(io.reactivex.f.b_2.b())
                .a(io.reactivex.a.b.a_2.a());
    }

    public Bitmap loadBitmapSync(String url) {
        Future<Bitmap> target = GlideApp.with(context)
                .a()
                .a(url)
                .q();
        Bitmap bitmap = null;
        try {
            // Blocks the calling thread. An interrupt or a failed load yields null, with the
            // exception only printed.
            bitmap = target.get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    public void load(String url, ImageView imageView) {
        GlideApp.with(context)
                .a(url)
                .a(imageView);
    }

    public void load(String url, ImageView imageView, f<Bitmap> listener) {
        GlideApp.with(context)
                .a()
                .a(url)
                .a(listener)
                .a(imageView);
    }

    public void loadResource(@DrawableRes int resourceId, ImageView imageView) {
        GlideApp.with(context)
                .a(resourceId)
                .a(imageView);
    }

    public jp.wasabeef.glide.transformations.b_2 createTransformation() {
        // A new instance is created on every call.
        return new jp.wasabeef.glide.transformations.b_2();
    }

    public void loadOptionalTransform(String url, ImageView imageView, boolean useTransform) {
        g options = new g();
        if (useTransform)
            options = options.e(createTransformation());

        GlideApp.with(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    public void loadWithPlaceholders(String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error) {
        GlideApp.with(context)
                .a(url)
                .a(new g()
                        .o(error)
                        .q(loading))
                .a(imageView);
    }

    public void loadWithPlaceholder(String url, ImageView imageView, @DrawableRes int placeholder) {
        // The same drawable id is given to both o and q, whereas loadWithPlaceholders takes
        // separate loading and error ids.
        GlideApp.with(context)
                .a(url)
                .a(new g()
                        .o(placeholder)
                        .q(placeholder))
                .a(imageView);
    }

    public void loadWithListener(String url, ImageView imageView, @DrawableRes int placeholder, f<Bitmap> listener) {
        GlideApp.with(context)
                .a()
                .a(url)
                .a(listener)
                .a(new g()
                        .o(placeholder)
                        .q(placeholder))
                .a(imageView);
    }

    public void loadWithOptions(String url, ImageView imageView, g options) {
        GlideApp.with(context)
                .a()
                .a(url)
                .a(options)
                .a(imageView);
    }

    public void loadWithOptionsAndListener(String url, ImageView imageView, g options, f<Bitmap> listener) {
        GlideApp.with(context)
                .a()
                .a(url)
                .a(listener)
                .a(options)
                .a(imageView);
    }

    public void loadWithPlaceholderOptional(String url, ImageView imageView, @DrawableRes int placeholder, boolean useTransform) {
        g options = new g()
                .q(placeholder)
                .o(placeholder);
        if (useTransform) {
            options = options.e(createTransformation());
        }

        GlideApp.with(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    public void loadWithPlaceholdersOptional(String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error, boolean useTransform) {
        g options = new g()
                .q(loading)
                .o(error);
        if (useTransform) {
            options = options.e(new jp.wasabeef.glide.transformations.b_2());
        }

        GlideApp.with(context)
                .a(url)
                .a(options)
                .a(imageView);
    }

    /* ------------------- Context calls:---------------------*/
    public void load(Context context, String url, ImageView imageView) {
        // Overloads in this section use the Context argument rather than the field, so they don't
        // depend on init.
        GlideApp.with(context)
                .a(url)
                .a(imageView);
    }

    public void loadWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        GlideApp.with(context)
                .a(url)
                .a(new g()
                        .o(placeholder)
                        .q(placeholder))
                .a(imageView);
    }

    public void loadWithPlaceholders(Context context, String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error) {
        GlideApp.with(context)
                .a(url)
                .a(new g()
                        .o(error)
                        .q(loading))
                .a(imageView);
    }


    /**
     * LIFO queue: timed poll and take remove from the tail, where offer and put add, so the most
     * recently queued Runnable is handed out first. poll() without arguments and remove are not
     * overridden and still take the oldest.
     */
    public static final class BlockingStack extends LinkedBlockingDeque<Runnable> {
        private static final long serialVersionUID = 3077829709719998005L;

        public BlockingStack() {
            super();
        }

        public BlockingStack(int capacity) {
            super(capacity);
        }

        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            return super.pollLast(timeout, unit);
        }

        @Override
        public Runnable take() throws InterruptedException {
            return super.takeLast();
        }
    }

}

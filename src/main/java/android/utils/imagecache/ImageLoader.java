/*
 * Wraps Glide, through the generated GlideApp, behind one eagerly created singleton. It loads
 * URLs, drawable resources and bitmaps into ImageViews, optionally with placeholders, blur or
 * center-crop, and also fetches bitmaps synchronously or as RxJava Observables. init must run
 * first: it stores the Context that every method without a Context parameter passes to
 * GlideApp.with, and it creates the imagecache directory that getCachedPath looks in. Methods
 * taking their own Context use that one instead of the stored one. A nested BlockingStack gives a
 * last-in-first-out blocking deque of Runnables.
 */
package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Built when the class loads, so getInstance never returns null, but context and cacheDir stay
     * null until init runs.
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
        // External cache is used only when external storage is mounted; otherwise the app's
        // internal cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = context.getExternalCacheDir();
        } else {
            appCacheDir = context.getCacheDir();
        }
        cacheDir = new File(appCacheDir, "imagecache");
        // mkdir creates just this one directory inside appCacheDir.
        if (!cacheDir.exists()) cacheDir.mkdir();
    }

    public String getCachedPath(String url) {
        // The file name is the decimal hashCode of the url: for example "a" hashes to 97 and maps
        // to imagecache/97. Urls with equal hash codes map to the same file, and negative hashes
        // give names starting with '-'.
        String key = String.valueOf(url.hashCode());
        File cachedFile = new File(cacheDir, key);
        // This method only checks for the file; no method in this class writes into cacheDir.
        if (cachedFile.exists())
            return cachedFile.getAbsolutePath();
        else
            return null;
    }

    public void load(ImageView imageView) {
        // Loads nothing: it cancels any pending Glide request on the view and clears the image
        // Glide set there.
        GlideApp.with(context).clear(imageView);
    }

    public void load(Context context, ImageView imageView) {
        GlideApp.with(context).clear(imageView);
    }

    public void loadWithOptions(Context context, ImageView imageView, String url, RequestOptions options) {
        // Cancels any request still attached to the view before the new one starts.
        GlideApp.with(context).clear(imageView);
        GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(imageView);

    }

    public void loadResource(ImageView imageView, @DrawableRes int resourceId) {
        GlideApp.with(context)
                .load(resourceId)
                .into(imageView);
    }


    public void loadResource(ImageView imageView, int resId, RequestOptions requestOptions) {
        // With null options the request uses Glide's defaults.
        if (requestOptions == null) {
            GlideApp.with(context)
                    .load(resId)
                    .into(imageView);
        } else {
            GlideApp.with(context)
                    .load(resId)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    public void loadBitmap(ImageView imageView, Bitmap bitmap) {
        GlideApp.with(context)
                .load(bitmap)
                .into(imageView);
    }

    public void loadResource(Context context, ImageView imageView, @DrawableRes int resourceId) {
        GlideApp.with(context)
                .load(resourceId)
                .into(imageView);
    }

    public void preloadBitmap(String url, RequestListener<Bitmap> listener) {
        // submit starts a load with no target view, so the bitmap is only fetched into Glide's
        // caches and the listener learns of success or failure.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .submit();
    }

    public void loadCroppedResource(ImageView imageView, @DrawableRes int resourceId) {
        // The same drawable is the source, the placeholder and the error image, scaled and cropped
        // to fill the view.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop())
                .placeholder(resourceId)
                .error(resourceId);

        GlideApp.with(context)
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    // -- rxjava
    public Observable<Bitmap> loadBitmapObservable(String url) {
        // The request starts on each subscription. The blocking get runs on an io thread and the
        // bitmap is delivered on the main thread; an exception from get reaches subscribers as
        // onError through Observable.create.
        return Observable.create((ObservableEmitter<Bitmap> emitter) -> {
                    emitter.onNext(GlideApp.with(context).asBitmap().load(url).submit().get());
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the bitmap at the url (key) and completes; LoadSubscriber calls this for each
     * subscription.
     */
    static void subscribeLoad(ImageLoader loader, String key, ObservableEmitter<Bitmap> emitter) throws Exception {
        // Blocks the calling thread until Glide finishes; a failure from get is thrown to the
        // caller.
        emitter.onNext(GlideApp.with(loader.context).asBitmap().load(key).submit().get());
        emitter.onComplete();
    }

    public Bitmap loadBitmapSync(String url) {
        Future<Bitmap> target = GlideApp.with(context)
                .asBitmap()
                .load(url)
                .submit();
        Bitmap bitmap = null;
        try {
            // Blocks until the load ends. Returns null on failure or interruption, and in the
            // interrupted case restores the thread's interrupt flag.
            bitmap = target.get();
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    public void load(String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .into(imageView);
    }

    public void load(String url, ImageView imageView, RequestListener<Bitmap> listener) {
        // asBitmap makes the request's resource a Bitmap, matching the listener's type.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .into(imageView);
    }

    public void loadResource(@DrawableRes int resourceId, ImageView imageView) {
        GlideApp.with(context)
                .load(resourceId)
                .into(imageView);
    }

    public BlurTransformation createTransformation() {
        // A BlurTransformation with its default settings, new on each call.
        return new BlurTransformation();
    }

    public void loadOptionalTransform(String url, ImageView imageView, boolean useTransform) {
        RequestOptions options = new RequestOptions();
        // Without useTransform the options stay empty and Glide applies its defaults.
        if (useTransform)
            options = options.transform(createTransformation());

        GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadWithPlaceholders(String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error) {
        GlideApp.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .error(error)
                        .placeholder(loading))
                .into(imageView);
    }

    public void loadWithPlaceholder(String url, ImageView imageView, @DrawableRes int placeholder) {
        // The same drawable id is given to both error and placeholder, whereas
        // loadWithPlaceholders takes separate loading and error ids.
        GlideApp.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .error(placeholder)
                        .placeholder(placeholder))
                .into(imageView);
    }

    public void loadWithListener(String url, ImageView imageView, @DrawableRes int placeholder, RequestListener<Bitmap> listener) {
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .apply(new RequestOptions()
                        .error(placeholder)
                        .placeholder(placeholder))
                .into(imageView);
    }

    public void loadWithOptions(String url, ImageView imageView, RequestOptions options) {
        // Unlike loadWithOptions(Context, ...), this decodes as a Bitmap and does not clear the
        // view first.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadWithOptionsAndListener(String url, ImageView imageView, RequestOptions options, RequestListener<Bitmap> listener) {
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .apply(options)
                .into(imageView);
    }

    public void loadWithPlaceholderOptional(String url, ImageView imageView, @DrawableRes int placeholder, boolean useTransform) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);
        if (useTransform) {
            options = options.transform(createTransformation());
        }

        GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadWithPlaceholdersOptional(String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error, boolean useTransform) {
        RequestOptions options = new RequestOptions()
                .placeholder(loading)
                .error(error);
        if (useTransform) {
            // Built directly, but the same as what createTransformation returns.
            options = options.transform(new BlurTransformation());
        }

        GlideApp.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /* ------------------- Context calls:---------------------*/
    public void load(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .into(imageView);
    }

    public void loadWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        // Same as loadWithPlaceholder(String, ...) but bound to the given context instead of the
        // stored one.
        GlideApp.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .error(placeholder)
                        .placeholder(placeholder))
                .into(imageView);
    }

    public void loadWithPlaceholders(Context context, String url, ImageView imageView, @DrawableRes int loading, @DrawableRes int error) {
        GlideApp.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .error(error)
                        .placeholder(loading))
                .into(imageView);
    }


    /**
     * A LinkedBlockingDeque whose blocking removals take from the tail. Since offer adds at the
     * tail, the newest Runnable is taken first, so a thread pool reading this queue runs work
     * last-in-first-out. Other removals, such as poll() without a timeout, still take from the
     * head.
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
            // Waits up to timeout for an element at the tail and returns null if none arrives.
            return super.pollLast(timeout, unit);
        }

        @Override
        public Runnable take() throws InterruptedException {
            return super.takeLast();
        }
    }

}

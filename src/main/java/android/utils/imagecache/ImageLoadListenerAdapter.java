/*
 * Gives empty bodies for every ImageLoadListener callback, so subclasses override only what they
 * need; onLoadError returns false.
 */
package android.utils.imagecache;

import android.graphics.Bitmap;
import android.view.View;

public class ImageLoadListenerAdapter<T extends View> implements ImageCache.ImageLoadListener<T> {

    @Override
    public void onLoadStarted(String url, T view) {

    }

    @Override
    public void onLoadComplete(String url, T view, Bitmap bitmap) {

    }

    @Override
    public boolean onLoadError(String url, String errorMsg) {
        return false;
    }
}

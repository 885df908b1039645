/*
 * Declares an image cache keyed by url that loads into views, with a placeholder and listener,
 * cancels per view, reads and evicts bitmaps, and clears everything.
 */
package android.utils.imagecache;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageCache {

	void clear();

	<T extends View> void cancel(T targetView);

	void load(String url, View image, int placeholderResId);

	<T extends View> void load(String url, T view, int placeholderResId, ImageLoadListener<T> listener);

	/**
	 * Loads the image at the given url.
	 *
	 * @param url url of target image
	 */
	void load(String url, ImageLoadListener<View> listener);

	Bitmap get(String url);

	void evict(String url);

	/**
	 * Generic in the view type, so callbacks get back the same view type passed to load.
	 */
	interface ImageLoadListener<T extends View> {
		void onLoadStarted(String url, T view);

		void onLoadComplete(String url, T view, Bitmap bitmap);

		boolean onLoadError(String url, String errorMsg);
	}

}

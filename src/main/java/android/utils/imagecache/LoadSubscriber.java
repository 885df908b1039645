package android.utils.imagecache;

import io.reactivex.ab;
import io.reactivex.ac;

/**
 * Adapts ImageLoader.subscribeLoad to ac; every subscribe call starts a new load for the same key.
 */
final class LoadSubscriber implements ac {
    private final ImageLoader imageLoader;
    private final String key;

    private LoadSubscriber(ImageLoader imageLoader, String key) {
        this.imageLoader = imageLoader;
        this.key = key;
    }

    public static ac create(ImageLoader imageLoader, String key) {
        return new LoadSubscriber(imageLoader, key);
    }

    @Override
    public void subscribe(ab e) throws Exception {
        ImageLoader.subscribeLoad(imageLoader, key, e);
    }
}

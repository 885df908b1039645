package android.utils.imagecache;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Adapts ImageLoader.subscribeLoad to ObservableOnSubscribe; every subscribe call starts a new load for the same key.
 */
final class LoadSubscriber implements ObservableOnSubscribe {
    private final ImageLoader imageLoader;
    private final String key;

    private LoadSubscriber(ImageLoader imageLoader, String key) {
        this.imageLoader = imageLoader;
        this.key = key;
    }

    public static ObservableOnSubscribe create(ImageLoader imageLoader, String key) {
        return new LoadSubscriber(imageLoader, key);
    }

    @Override
    public void subscribe(ObservableEmitter e) throws Exception {
        ImageLoader.subscribeLoad(imageLoader, key, e);
    }
}

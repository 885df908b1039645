/*
 * Stateless scan-completion callback for MediaScannerConnection. One eagerly created instance
 * hands each finished scan's path and Uri to BitmapUtil.onGalleryScanCompleted.
 */
package com.jalrovik.util.image;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    private static final MediaScanListener instance = new MediaScanListener();

    private MediaScanListener() { }

    public static MediaScannerConnection.OnScanCompletedListener getListener() {
        return instance;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        BitmapUtil.onGalleryScanCompleted(path, uri);
    }

}

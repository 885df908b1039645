/*
 * Wraps Glide behind one lazily created instance. Each load starts a request bound to the given
 * Context, loads the URL and places the result into the ImageView, optionally with placeholder and
 * error drawables.
 */
package com.jalrovik.util.image;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载器
 */
public class ImageLoader {

    private ImageLoader() {}

    public static ImageLoader getInstance() {
        return ImageLoader.InstanceHolder.instance;
    }

    public void load(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public void load(Context context, String url, ImageView imageView, @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
        Glide.with(context)
                .load(url)
                .apply(
                    new RequestOptions()
                    .error(errorResId)
                    .placeholder(placeholderResId)
                ).into(imageView);
    }

    private static class InstanceHolder {
        private static final ImageLoader instance = new ImageLoader();
    }
}

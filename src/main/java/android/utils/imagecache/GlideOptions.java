package android.utils.imagecache;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type that GlideRequests keeps as its default.
 */
public final class GlideOptions extends RequestOptions {
}

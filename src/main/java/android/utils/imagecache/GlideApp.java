package android.utils.imagecache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point for loads: Glide's request manager for a context, as GlideRequests. Glide builds it
 * through the request manager factory that GeneratedAppGlideModuleImpl gives it.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}

/*
 * Narrows the return types of RequestManager so that calls return GlideRequest and GlideRequests,
 * letting callers chain the methods of those types. Every builder defers to the superclass and
 * casts the result. The casts hold because as(Class) is overridden to create a GlideRequest
 * through asType, and the base builders create their requests through as(Class). setRequestOptions
 * wraps plain options in GlideOptions. The default-option overrides forward to helpers that call
 * the superclass, which keeps the pair from looping.
 */
package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * The unchecked cast requires super.asBitmap() to return a GlideRequest instance, which it
     * does because it goes through as(Class) below.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }


    /**
     * Like asBitmap, the cast holds because the base asGif builds its request through as(Class).
     */
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }


    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        // Drawable requests are the type every load overload below returns.
        return (GlideRequest) super.asDrawable();
    }


    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        // Requests a File result; download and downloadOnly return the same request type.
        return (GlideRequest) super.asFile();
    }



    /**
     * Builds the GlideRequest directly from the inherited fields glide and context, so this is the
     * one place a GlideRequest is created here.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(
            @NonNull Class<ResourceType> resourceClass) {
        // Passes the inherited glide and context fields and this manager as the owner of the new
        // request.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Sends as(Class) through asType, so requests made by resource class come back as GlideRequest.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest as(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    /**
     * The cast relies on the base download building its request through as(Class), like asFile.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest) super.download(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> downloadOnly() {
        // Same cast requirement as download: the base method must create its request through
        // as(Class).
        return (GlideRequest) super.downloadOnly();
    }

    /**
     * Each load(...) overload forwards to its typed load method, and that method calls super.load
     * with the same argument type.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        // The load methods all start from a Drawable request, so each one returns GlideRequest of
        // Drawable whatever the model type is.
        return (GlideRequest) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        // Strings usually carry urls or file paths; the type of model Glide resolves for them is
        // decided by the base load.
        return loadString(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest) super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return loadFile(file);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // A null resource id is passed through unchanged to the base load.
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    /**
     * @deprecated See {@link #loadUrl(URL)}.
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    /**
     * @deprecated Use {@link #loadString(String)} for Urls or
     * {@link #loadUri(Uri)} for {@link File File Uris} instead.
     */
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        // The byte array goes to the base load as it stands.
        return loadBytes(bytes);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBytes(@Nullable byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catches every model type that has no more specific overload.
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadObject(@Nullable Object model) {
        return (GlideRequest) super.load(model);
    }

    /**
     * Options that are not GlideOptions are wrapped in a new GlideOptions first, so super.setRequestOptions always
     * receives a GlideOptions.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            // apply copies the given settings onto a fresh GlideOptions, so the caller's object is
            // not the one stored.
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }

    /**
     * The cast requires super.applyDefaultRequestOptions to return this instance or another
     * GlideRequests.
     */
    @NonNull
    public GlideRequests applyOptions(@NonNull RequestOptions options) {
        // Merges the options into the current defaults; calling super and not the override is what
        // stops the recursion with applyDefaultRequestOptions.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @NonNull
    public GlideRequests applyDefaultOptions(@NonNull RequestOptions options) {
        // Unlike applyOptions, this calls the base setDefaultRequestOptions, which replaces the
        // defaults instead of merging into them.
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyDefaultOptions(options);
    }


    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                  @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // The glide and context fields used by asType come from these constructor arguments.
        super(glide, lifecycle, treeNode, context);
    }
}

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

import com.bumptech.glide.f_2;
import com.bumptech.glide.manager.m;

import java.io.File;
import java.net.URL;

public class GlideRequests extends com.bumptech.glide.l {
    /**
     * Typed wrapper over j(); the unchecked cast requires super.j() to return a GlideRequest
     * instance, or it throws ClassCastException.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.j();
    }

    /**
     * Routes the inherited j() to asBitmap so callers using the base type also get a GlideRequest.
     * asBitmap must call super.j(), not j(), or the two would recurse forever.
     */
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k j() {
        return asBitmap();
    }

    /**
     * Typed wrapper over i(). The same rule applies: call super, never this, to avoid mutual
     * recursion.
     */
    @CheckResult
    @NonNull
    public GlideRequest<com.bumptech.glide.load.resource.d.c_2> asGif() {
        return (GlideRequest) super.i();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k i() {
        return asGif();
    }

    /**
     * Typed wrapper over h(). The cast holds only if super.h() returns a GlideRequest.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.h();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k h() {
        return asDrawable();
    }

    /**
     * Typed wrapper over g(). The cast holds only if super.g() returns a GlideRequest.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k g() {
        return asFile();
    }


    /**
     * Builds the GlideRequest directly from the inherited fields a and b, so this is the one place
     * a GlideRequest is created here.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    /**
     * Sends b(Class) through asType, so requests made by resource class come back as GlideRequest.
     */
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k d(@Nullable Object model) {
        return download(model);
    }

    /**
     * Typed wrapper over d(Object). d is overridden above to call this, so this must call super.d.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest) super.d(model);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k f() {
        return downloadOnly();
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest) super.f();
    }

    /**
     * Each b(...) overload forwards to its typed load method, and that method calls super.b with
     * the same argument type.
     */
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest) super.b(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest) super.b(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable String string) {
        return loadString(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest) super.b(string);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest) super.b(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable File file) {
        return loadFile(file);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest) super.b(file);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest) super.b(resourceId);
    }

    /**
     * @deprecated See {@link #loadUrl(URL)}.
     */
    @Deprecated
    @CheckResult
    @Override
    public com.bumptech.glide.k b(@Nullable URL url) {
        return loadUrl(url);
    }

    /**
     * @deprecated Use {@link #loadString(String)} for Urls or
     * {@link #loadUri(Uri)} for {@link File File Uris} instead.
     */
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest) super.b(url);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k b(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBytes(@Nullable byte[] bytes) {
        return (GlideRequest) super.b(bytes);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.k e(@Nullable Object model) {
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadObject(@Nullable Object model) {
        return (GlideRequest) super.e(model);
    }

    /**
     * These Object-returning c(...) overloads reuse the same typed loaders, so every entry point
     * yields a GlideRequest.
     */
    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public Object f(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable String string) {
        return loadString(string);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable File file) {
        return loadFile(file);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    /**
     * @deprecated See {@link #loadUrl(URL)}.
     */
    @Deprecated
    @CheckResult
    @Override
    public Object c(@Nullable URL url) {
        return loadUrl(url);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    @CheckResult
    @NonNull
    @Override
    public Object c(@Nullable Object model) {
        return loadObject(model);
    }

    /**
     * Options that are not GlideOptions are wrapped in a new GlideOptions first, so super.c always
     * receives a GlideOptions.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void c(@NonNull com.bumptech.glide.request.g options) {
        if (options instanceof GlideOptions) {
            super.c(options);
        } else {
            super.c(new GlideOptions().a(options));
        }
    }

    /**
     * The cast requires super.e to return this instance or another GlideRequests.
     */
    @NonNull
    public GlideRequests applyOptions(@NonNull com.bumptech.glide.request.g options) {
        return (GlideRequests) super.e(options);
    }

    @NonNull
    @Override
    public com.bumptech.glide.l e(@NonNull com.bumptech.glide.request.g options) {
        return applyOptions(options);
    }

    @NonNull
    public GlideRequests applyDefaultOptions(@NonNull com.bumptech.glide.request.g options) {
        return (GlideRequests) super.d(options);
    }

    @NonNull
    @Override
    public com.bumptech.glide.l d(@NonNull com.bumptech.glide.request.g options) {
        return applyDefaultOptions(options);
    }


    /**
     * Arguments are passed unchanged to the base constructor.
     */
    public GlideRequests(@NonNull f_2 glide, @NonNull com.bumptech.glide.manager.h lifecycle,
                  @NonNull m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}

/*
 * Glide calls this module's hooks while building its singleton; three of them forward to one
 * JalrovikGlideModule instance, while the excluded-module set and the request manager factory are
 * fixed here.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.utils.imagecache.GlideRequests;
import android.utils.imagecache.JalrovikGlideModule;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide looks it up by this name: it applies JalrovikGlideModule and
 * makes Glide hand out GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final JalrovikGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new JalrovikGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No manifest-declared modules are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide builds every RequestManager through this factory, so Glide.with returns a
        // GlideRequests and the cast in GlideApp.with holds; a different factory would make that
        // cast throw ClassCastException.
        return GlideRequests::new;
    }
}

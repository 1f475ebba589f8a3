/*
 * RequestOptions subtype whose overrides each delegate to the superclass and cast the result to
 * GlideRequestOptions, so option chains keep this type. Each cast depends on the superclass
 * returning this object or one of the same runtime class. GlideRequestManager.y passes only this
 * type to its superclass.
 */
package app.bean;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import engine.DiskCacheStrategy;
import load.Key;
import load.Option;
import load.Transformation;
import request.BaseRequestOptions;
import request.RequestOptions;

/**
 * Final, so an instance's runtime class is exactly GlideRequestOptions.
 */
@SuppressWarnings("rawtypes")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    public GlideRequestOptions b0(
            @NonNull Option option, @NonNull Object value) {
        // The option key and value are forwarded as a pair, and both are required to be non-null.
        return (GlideRequestOptions) super.b0(option, value);
    }

    @NonNull
    @Override
    public GlideRequestOptions c0(@NonNull Key transformation) {
        return (GlideRequestOptions) super.c0(transformation);
    }

    @Override
    @NonNull
    public GlideRequestOptions d0(float sizeMultiplier) {
        // The multiplier reaches the superclass unchanged; no range check happens here.
        return (GlideRequestOptions) super.d0(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideRequestOptions e0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.e0(skipMemoryCache);
    }

    @Override
    @NonNull
    public GlideRequestOptions f0(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.f0(theme);
    }

    @NonNull
    @Override
    public GlideRequestOptions i0(@NonNull Transformation transformation) {
        // Any Transformation is forwarded as given.
        return (GlideRequestOptions) super.i0(transformation);
    }

    @NonNull
    @Override
    public GlideRequestOptions k0(boolean isLenient) {
        return (GlideRequestOptions) super.k0(isLenient);
    }

    @Override
    @NonNull
    public GlideRequestOptions a(@NonNull BaseRequestOptions o) {
        // Accepts any BaseRequestOptions; GlideRequestManager.y makes this call on a fresh
        // instance when it is given foreign options.
        return (GlideRequestOptions) super.a(o);
    }

    @Override
    @CheckResult
    public GlideRequestOptions b() {
        // b is forwarded with no arguments; only the return type changes.
        return (GlideRequestOptions) super.b();
    }

    @Override
    @CheckResult
    @SuppressWarnings({"CloneDoesntCallSuperClone", "CloneDoesntDeclareCloneNotSupportedException"})
    public GlideRequestOptions clone() {
        // Narrowed to this type so copies chain like the original.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions d(@NonNull Class decodeClass) {
        return (GlideRequestOptions) super.d(decodeClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions g(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The strategy is forwarded unchanged; only the return type is narrowed.
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions h(@NonNull com.bumptech.glide.load.resource.bitmap.n_2 strategy) {
        return (GlideRequestOptions) super.h(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions T(int overrideWidth, int overrideHeight) {
        // Both override dimensions pass through unchanged.
        return (GlideRequestOptions) super.T(overrideWidth, overrideHeight);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions U(@Nullable Drawable drawable) {
        // A null drawable is allowed and forwarded.
        return (GlideRequestOptions) super.U(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions V(@NonNull com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions) super.V(priority);
    }
}

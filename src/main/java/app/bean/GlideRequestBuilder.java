/*
 * Glide request builder subtype whose overrides each call the superclass method and cast the
 * result back to GlideRequestBuilder, so chained calls keep this type. Each cast holds only while
 * the superclass returns this builder or an object of the same runtime class; otherwise it throws
 * ClassCastException. Instances come from GlideRequestManager.c, the one place shown that calls
 * the package-private constructor.
 */
package app.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import engine.DiskCacheStrategy;
import load.Key;
import load.Option;
import load.Transformation;
import request.BaseRequestOptions;
import request.RequestListener;

public class GlideRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so code outside app.bean gets builders through GlideRequestManager.
     */
    GlideRequestBuilder(
            @NonNull Glide c,
            @NonNull RequestManager manager,
            @NonNull Class transcodeClass,
            @NonNull Context context) {
        super(c, manager, transcodeClass, context);
    }

    @NonNull
    @Override
    public app.bean.GlideRequestBuilder l0(@Nullable RequestListener requestListener) {
        // Passes the listener, possibly null, straight through; the cast only narrows the type.
        return (app.bean.GlideRequestBuilder) super.l0(requestListener);
    }

    @Override
    @NonNull
    public app.bean.GlideRequestBuilder a(@NonNull BaseRequestOptions o) {
        // Options arrive as the general BaseRequestOptions type, so any subclass is accepted here.
        return (app.bean.GlideRequestBuilder) super.a(o);
    }

    @Override
    @CheckResult
    public app.bean.GlideRequestBuilder clone() {
        // The class is Cloneable and this override narrows the copy to this type, so a copied
        // builder can be chained like the original.
        return (app.bean.GlideRequestBuilder) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder d(@NonNull Class decodeClass) {
        return (app.bean.GlideRequestBuilder) super.d(decodeClass);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder g(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The disk cache strategy is forwarded unchanged; the cast keeps the chain typed.
        return (app.bean.GlideRequestBuilder) super.g(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder h(@NonNull com.bumptech.glide.load.resource.bitmap.n_2 strategy) {
        return (app.bean.GlideRequestBuilder) super.h(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder i() {
        return (app.bean.GlideRequestBuilder) super.i();
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder z0(@Nullable Uri uri) {
        // The Uri, File, Object and String loads below all accept null and pass it unchanged to
        // the superclass.
        return (app.bean.GlideRequestBuilder) super.z0(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder A0(@Nullable File file) {
        return (app.bean.GlideRequestBuilder) super.A0(file);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder B0(@Nullable Object model) {
        return (app.bean.GlideRequestBuilder) super.B0(model);
    }
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder C0(@Nullable String url) {
        return (app.bean.GlideRequestBuilder) super.C0(url);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder N() {
        return (app.bean.GlideRequestBuilder) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder O() {
        return (app.bean.GlideRequestBuilder) super.O();
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder P() {
        return (app.bean.GlideRequestBuilder) super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder Q() {
        return (app.bean.GlideRequestBuilder) super.Q();
    }
    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder T(int width, int height) {
        // Width and height go to the superclass unchanged; no range check is made here.
        return (app.bean.GlideRequestBuilder) super.T(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder U(@Nullable Drawable drawable) {
        return (app.bean.GlideRequestBuilder) super.U(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder V(@NonNull com.bumptech.glide.h_2 priority) {
        return (app.bean.GlideRequestBuilder) super.V(priority);
    }
    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder b0(@NonNull Option option, @NonNull Object value) {
        return (app.bean.GlideRequestBuilder) super.b0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder c0(@NonNull Key transformation) {
        // The argument is typed as Key, so any Key implementation is accepted and forwarded.
        return (app.bean.GlideRequestBuilder) super.c0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder d0(float sizeMultiplier) {
        // The multiplier is forwarded as given; any range rule is left to the superclass.
        return (app.bean.GlideRequestBuilder) super.d0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder e0(boolean skipMemoryCache) {
        // The flag is forwarded as given; this override adds no logic of its own.
        return (app.bean.GlideRequestBuilder) super.e0(skipMemoryCache);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder f0(@Nullable Resources.Theme theme) {
        // A null theme is accepted and passed through.
        return (app.bean.GlideRequestBuilder) super.f0(theme);
    }

    @Nullable
    @CheckResult
    public app.bean.GlideRequestBuilder i0(@NonNull Transformation transformation) {
        return (app.bean.GlideRequestBuilder) super.i0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public app.bean.GlideRequestBuilder G0(@NonNull com.bumptech.glide.l_2 transitionOptions) {
        // Transition options are forwarded unchanged, and the builder is returned for chaining.
        return (app.bean.GlideRequestBuilder) super.G0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public app.bean.GlideRequestBuilder k0(boolean isLenient) {
        // The flag is forwarded unchanged.
        return (app.bean.GlideRequestBuilder) super.k0(isLenient);
    }
}

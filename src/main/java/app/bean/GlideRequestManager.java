/*
 * RequestManager subtype that creates GlideRequestBuilder instances and keeps its options as
 * GlideRequestOptions. c is the factory for builders. The other overrides cast superclass results
 * to GlideRequestBuilder, which holds when those results are built through c.
 */
package app.bean;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import manager.Lifecycle;
import manager.RequestManagerTreeNode;
import request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(
            @NonNull Glide c,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode requestManagerTreeNode,
            @NonNull Context context) {
        super(c, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    @NonNull
    public GlideRequestBuilder c(@NonNull Class resourceClass) {
        // Reuses the inherited fields c and d together with this manager, so each builder is tied
        // to the manager that made it.
        return new GlideRequestBuilder(c, this, resourceClass, d);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    @NonNull
    public GlideRequestBuilder r(@Nullable Uri bitmap) {
        // Null is allowed and forwarded; the cast narrows the returned builder.
        return (GlideRequestBuilder) super.r(bitmap);
    }

    @Override
    @NonNull
    public GlideRequestBuilder s(@Nullable File file) {
        return (GlideRequestBuilder) super.s(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder t(@Nullable String string) {
        return (GlideRequestBuilder) super.t(string);
    }

    @Override
    protected void y(@NonNull RequestOptions toSet) {
        // A GlideRequestOptions passes through as given; anything else goes through a on a fresh
        // GlideRequestOptions first.
        if (toSet instanceof GlideRequestOptions) {
            super.y(toSet);
        } else {
            // Wrap foreign options so the stored options are always GlideRequestOptions
            super.y(new GlideRequestOptions().a(toSet));
        }
    }
}

/*
 * Shows one TumblrItem full screen, opened by openViewer, which puts the item in the intent extra
 * "item" and starts TumblrViewer_ with a scale-up transition from the tapped view. loadImage
 * fetches the full image as a bitmap through Glide and hands it to the zoomable view, then reveals
 * the blog and source rows only when their text is present. applyInsets, called from loadImage,
 * keeps the details panel clear of the system bars.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.TimeLocker;
import app.log.AppLog;
import app.transition.ActivityTransitions;
import app.transition.ScaleUpOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrerex.app.privacygallery.model.TumblrItem;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public abstract class TumblrViewerBase extends GalleryActivity {

    private static final String TAG = "TumblrViewer";

    TumblrItem item;

    SubsamplingScaleImageView imageView;

    View headerView;

    View sourceContainer;

    LinearLayout blogContainer;

    TextView sourceTitleView;

    TextView blogNameView;

    ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void configureVariables() {
        AppLog.debug(TAG, "configureVariables");
        getLockCallback().setTag(TAG);
    }

    protected void applyInsets() {
        View mainView = findViewById(R.id.tb_details);
        if (mainView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Margins equal the system bar insets; the insets are returned unconsumed so other
                // views can use them too.
                mlp.setMargins(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
    }

    void loadImage() {
        applyInsets();
        Glide.with(this)
                .asBitmap()
                .load(item.url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(new CustomViewTarget<SubsamplingScaleImageView, Bitmap>(imageView) {

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        showBitmap(bitmap, transition);
                    }

                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // cachedBitmap marks the bitmap as owned elsewhere, so the zoomable view
                        // does not recycle it while Glide may still hold it.
                        getView().setImage(ImageSource.cachedBitmap(bitmap));
                    }
                });

        // The blog row is set visible only when a blog name is present.
        if (!TextUtils.isEmpty(item.blogName)) {
            blogContainer.setVisibility(View.VISIBLE);
            blogNameView.setText(item.blogName);
        }

        // The source row needs both a URL and a title; either one alone leaves it as it was.
        if (!TextUtils.isEmpty(item.sourceUrl) && !TextUtils.isEmpty(item.sourceTitle)) {
            sourceContainer.setVisibility(View.VISIBLE);
            sourceTitleView.setVisibility(View.VISIBLE);
            sourceTitleView.setText(item.sourceTitle);
        }
    }

    @SuppressWarnings("deprecation")
    public static void openViewer(Activity activity, View sourceView, TumblrItem item) {
        TimeLocker.prepareLeaveWithoutLock(activity);

        Intent intent = new Intent(activity, TumblrViewer_.class);
        // Passing the item as an extra requires TumblrItem to be Parcelable or Serializable.
        intent.putExtra("item", item);

        // The scale-up starts from the tapped view's bounds. The start point is relative to that
        // view itself.
        ScaleUpOptions transitionOption = ScaleUpOptions.fromView(sourceView, 0, 0,
                sourceView.getWidth(), sourceView.getHeight());
        // The transition bundle is handed to the helper along with the intent that starts the
        // viewer.
        ActivityTransitions.start(activity,
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION),
                transitionOption.toBundle());
    }

}

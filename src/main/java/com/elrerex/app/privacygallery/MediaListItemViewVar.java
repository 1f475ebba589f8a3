/*
 * Grid cell view that shows one MediaFile thumbnail with an optional title, a type badge for
 * videos and GIFs, and a selection state drawn as a color tint plus a check icon. bind fills every
 * part from a MediaFile and the caller's selection color, while setItemSelected changes only the
 * selection state. updateTint keeps the thumbnail's color filter in step with the selected flag
 * after touches and drawable-state changes.
 */
package com.elrerex.app.privacygallery;

import app.core.AppPrefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.android.util.base.SystemUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Video;
import com.elrerex.tool.util.ViewUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Layout i_item_image is inflated into this FrameLayout, and the annotated fields are filled by
 * the MediaListItemViewVar_ subclass.
 */
@EViewGroup(R.layout.i_item_image)
public class MediaListItemViewVar extends FrameLayout {
    @ViewById
    ImageView thumbView;
    @ViewById
    ImageView typeIcon;
    @ViewById
    ImageView checkIcon;
    @ViewById
    View overlay;
    @ViewById
    TextView titleView;
    /**
     * Pixel size of d_item_height, set when the view is initialized.
     */
    @DimensionPixelSizeRes(R.dimen.d_item_height)
    int thumbSize;
    @Pref
    AppPrefs prefs;
    /**
     * Color used for the selection tint; set by bind.
     */
    private int selectionColor;
    /**
     * Zero or less applies the tint at once in drawableStateChanged; a positive value defers it by
     * that many milliseconds.
     */
    private int repaintDelayMs = 0;
    private boolean selected = false;
    private int[] screenSize = ViewUtils.getScreenSize(getContext());

    public MediaListItemViewVar(final Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateCheck() {
        // Starts the check at half size and grows it to full size over 200 ms, overshooting
        // slightly before it settles.
        checkIcon.setScaleX(0.5F);
        checkIcon.setScaleY(0.5F);
        checkIcon.animate()
                .scaleX(1F)
                .scaleY(1F)
                .setInterpolator(new OvershootInterpolator(2F))
                .setDuration(200)
                .start();

        // setElevation needs API 21, which is why this method is marked for Lollipop and
        // setItemSelected calls it only there.
        checkIcon.setElevation(ViewUtils.dpToPx(getContext(), 2f));
    }

    private void updateTint() {
        // Clears the filter when not selected. Otherwise it paints selectionColor over the
        // thumbnail with SRC_ATOP, so transparent areas stay untouched.
        if (!this.selected) {
            thumbView.setColorFilter(null);
        } else {
            thumbView.setColorFilter(selectionColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * sets info for a media
     */
    public void bind(boolean selected, int[] gridItemBackgroundSize, MediaFile f, int selectionColor, Drawable placeholderDrawable) {

        // Expected as {width, height}; null keeps the thumbnail's current layout params.
        if (gridItemBackgroundSize != null) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    gridItemBackgroundSize[0]
                    , gridItemBackgroundSize[1]
            );
            thumbView.setLayoutParams(p);
        }

        // The MediaFile is stored as the view's tag, so code holding only the view can find its
        // item.
        this.setTag(f);
        this.selected = selected;
        this.selectionColor = selectionColor;

        this.updateTint();

        // bind only shows or hides the check; the pop-in animation runs only from setItemSelected.
        checkIcon.setVisibility(this.selected ? View.VISIBLE : View.GONE);

        // Loads the file's thumbnail Uri into thumbView through Glide, replacing any earlier
        // request on that view.
        Glide.with(getContext()).f().apply(RequestOptions.Y(placeholderDrawable).k()).load(f.getThumbnailUri()).into(thumbView);

        // The title shows only when the showTitle preference is on and the title is non-empty.
        if (prefs.showTitle().get() && !TextUtils.isEmpty(f.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(f.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Video is tested before isGif, so a video gets the video icon; files that are neither
        // hide the badge.
        if (f instanceof Video) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.icon_video);
        } else if (f.isGif()) {
            IconicsDrawable iconDrawable = new IconicsDrawable(getContext())
                    .icon(MaterialDesignIconic.Icon.gmi_gif).g(Color.parseColor("#99ffffff"))
                    .C(36);

            typeIcon.setVisibility(View.VISIBLE);

            typeIcon.setImageDrawable(iconDrawable);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
    }

    public void clearThumb() {
        // Glide.with fails for a destroyed activity, so clearing is skipped once the context is
        // gone.
        if (!SystemUtils.isContextDestroyed(getContext())) {
            Glide.with(getContext()).clear(thumbView);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // new Handler() binds to the current thread's looper, so the deferred update runs on the
        // thread that delivered the state change.
        if (repaintDelayMs <= 0) {
            updateTint();
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTint();
                }
            }, repaintDelayMs);
        }
    }

    public Bitmap getThumbOfView() {
        return ViewUtils.getBitmapFromView(thumbView, R.color.d_color_item_background);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tint is reapplied after the default touch handling, so it keeps matching the
        // selected flag.
        boolean result = super.onTouchEvent(event);
        updateTint();
        return result;
    }

    public void setItemSelected(boolean selected) {
        this.selected = selected;
        this.updateTint();
        checkIcon.setVisibility(this.selected ? View.VISIBLE : View.GONE);

        // The check animates only when selecting, not when deselecting, and only on Lollipop and
        // above.
        if (SystemUtils.isLollipopOrAbove() && this.selected) {
            animateCheck();
        }
    }

    public MediaListItemViewVar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

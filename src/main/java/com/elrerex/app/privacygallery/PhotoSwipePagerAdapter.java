/*
 * Supplies the pages of a swipeable full-screen photo viewer: each page is inflated from one
 * layout holding a zoomable tiled image view and a plain image view, and only one of them is
 * shown, depending on whether the photo is a GIF. The photo list is read from the host activity on
 * every count and page request, so the host owns the data and must notify the pager when the list
 * changes. GIFs load through Glide; other photos load through the subsampling view, which reports
 * back to the host when a position's image is ready. Taps on either view are routed to onViewTap,
 * which ends a slideshow or toggles the host's toolbar, and every created page is also registered
 * with the JazzyViewPager under its position.
 */
package com.elrerex.app.privacygallery;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.dialog.SystemUtil;
import app.notice.AppMsg;
import app.log.AppLog;
import app.ui.UiUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.widget.JazzyViewPager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PhotoSwipePagerAdapter extends PagerAdapter {

    private static final String TAG = "PhotoSwipePagerAdapter";

    private PhotoSwipeBaseActivity host;

    private JazzyViewPager viewPager;
    /**
     * Largest screen dimension as reported by UiUtil, measured once when the adapter is built.
     */
    private float displayWidth;

    /**
     * Bottom-aligned message built by showHintBar with empty text.
     */
    private AppMsg alert;

    public PhotoSwipePagerAdapter(PhotoSwipeBaseActivity photoSwipePagerActivity, JazzyViewPager pager) {
        super();

        host = photoSwipePagerActivity;
        viewPager = pager;

        // Runs before displayWidth is set; it only needs host, which is assigned just above.
        this.showHintBar();
        displayWidth = UiUtil.getMaxScreenDimension(host);
    }

    /**
     * An active slideshow takes priority and is only ended, leaving the toolbar as it is;
     * otherwise the toolbar is flipped, with animation in both directions.
     */
    private void onViewTap() {
        AppLog.debug(TAG, "onViewTap");
        if (host.slideshowOn) {
            AppLog.debug(TAG, "exit slideshow");
            host.onSlideshowEnd();
        } else if (host.isToolbarShowing()) {
            AppLog.info(TAG, "hide action bar");
            host.hideToolbarWithAnim(true);
        } else {
            AppLog.info(TAG, "show action bar");
            host.showToolbar(true);
        }

    }

    /**
     * Builds the message object with style value 3000 and the alert colour; nothing here displays
     * it.
     */
    private void showHintBar() {
        AppMsg.Style style = new AppMsg.Style(3000, R.color.msg_alert);
        alert = AppMsg.makeText(host, "", style);
        alert.setGravity(Gravity.BOTTOM);
    }

    @Override
    public int getCount() {
        // The count follows the host's list live, so any change in its size has to be followed by
        // notifyDataSetChanged, which ViewPager requires.
        return host.getPhotos().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a page matches its
        // key only when they are the same view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AppLog.debug(TAG, "destroyItem #" + position);
        View view = (View) object;
        SubsamplingScaleImageView imageView = view.findViewById(R.id.v_photo_image_view);
        ImageView gifImageView = view.findViewById(R.id.v_photo_image_view_gif);
        // Glide.with refuses a destroyed activity, so the clear is skipped once the host is gone;
        // only the GIF view holds a Glide request.
        if (!SystemUtil.isActivityDestroyed(host)) {
            Glide.with(host).clear(gifImageView);
        }
        container.removeView(view);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // The host's list is untyped, so each element is cast to Photo.
        final Photo photo = (Photo) host.getPhotos().get(position);

        AppLog.info(TAG, "instantiateItem " + position + " >>" + photo);

        View fullView = host.getLayoutInflater().inflate(R.layout.swipe_photo_pager_item, container, false);
        final SubsamplingScaleImageView fullPhotoView = fullView.findViewById(R.id.v_photo_image_view);
        // The two image views are made mutually exclusive here and just below, so a page never
        // shows both.
        fullPhotoView.setVisibility(photo.isGif() ? View.GONE : View.VISIBLE);
        final View progress = fullView.findViewById(R.id.v_progress);
        final ImageView gifView = fullView.findViewById(R.id.v_photo_image_view_gif);
        gifView.setVisibility(photo.isGif() ? View.VISIBLE : View.GONE);
        if (photo.isGif()) {
            // DATA disk caching keeps the fetched source bytes, so paging back to a GIF can reuse
            // them.
            Glide.with(host).load(photo.getThumbnailUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(gifView);
            gifView.setOnClickListener(this::onGifClick);
        } else {
            if (progress != null) {
                // The spinner appears only for files over 2 * 1024 * 1024 = 2,097,152 bytes; for a
                // 3,000,000-byte photo it shows until onReady hides it, while a 1,000,000-byte
                // photo never shows it.
                progress.setVisibility(photo.fileSize > 2 * 1024 * 1024 ? View.VISIBLE : View.GONE);
            }
            fullPhotoView.setImage(ImageSource.uri(photo.getThumbnailUriString()));
            // Rotates the image according to the EXIF orientation stored in the file.
            fullPhotoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            fullPhotoView.setMinimumTileDpi(200);


            fullPhotoView.setOnClickListener(this::onPhotoClick);
            // Only onReady acts, hiding the spinner and telling the host which position finished;
            // the error callbacks do nothing, so after a failed load the spinner keeps whatever
            // state it had.
            fullPhotoView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {
                    AppLog.info(TAG, "onReady: " + position);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    PhotoSwipePagerAdapter.this.host.onPageImageLoaded(position);
                }

                @Override
                public void onImageLoaded() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoadError(Exception e) {

                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewReleased() {

                }
            });
        }
        container.addView(fullView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Lets the pager find this page view by its position.
        viewPager.setViewForPosition(fullView, position);
        return fullView;
    }

    private void onGifClick(View view) {
        onViewTap();
    }

    private void onPhotoClick(View view) {
        onViewTap();
    }
}

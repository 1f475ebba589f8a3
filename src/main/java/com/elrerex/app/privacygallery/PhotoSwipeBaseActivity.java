/*
 * Hosts the full-screen photo pager that opens from a thumbnail and then handles pinning,
 * favourites, folder covers, sharing and slideshows. A caller launches it through one of the
 * static show methods, which leave the filtered photo list, and optionally a bitmap, in static
 * fields. configureVariables later takes the list and configureViews builds the pager and toolbar.
 * When a shared-element bitmap is used, a placeholder image is shown until both the enter
 * transition has ended and the current page's image has loaded. A slideshow swaps in a slower
 * pager scroller and effect, posts tick events from a loop that advances the page, and restores
 * both when it ends.
 */
package com.elrerex.app.privacygallery;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import app.bean.FolderCoverStore;
import app.bean.RatingUtil;
import app.bean.ShareHelper;
import app.bean.TipManager;
import app.bean.TransitionAnimations;
import app.core.AppPrefs;
import app.dialog.SystemUtil;
import app.dialog.TimeLocker;
import app.dialog.Triple;
import app.license.LicenseManager;
import app.log.AppLog;
import app.log.CrashReporter;
import app.transition.SimpleTransitionListener;
import app.ui.AnimatorEndListener;
import app.ui.CollectionUtil;
import app.ui.MessageUtil;
import app.ui.ThreadUtil;
import app.ui.UiUtil;
import app.widget.SpeedScroller;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.elrerex.app.privacygallery.imgsearch.SimilarImagesActivity;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.widget.JazzyViewPager;
import com.getkeepsafe.taptargetview.TapTarget;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class PhotoSwipeBaseActivity extends GalleryActivity {

    private static final String TAG = "PhotoSwipeActivity";
    /**
     * Starts as SETTLING, so an end request made before any page has scrolled ends the slideshow
     * at once.
     */
    protected int pageScrollState = ViewPager.SCROLL_STATE_SETTLING;
    JazzyViewPager viewPager;

    Toolbar toolbar;

    AppPrefs settings;

    int currentPosition;
    /**
     * Holds only Photo entries; currentPosition and the pager adapter index into this list.
     */
    ArrayList photos;
    Folder folder;
    boolean loadedAll;
    ConstraintLayout rootLayout;
    ImageView transitionImageView;
    /**
     * Width and height of the handed-over bitmap, captured before the static field is cleared, for
     * use in the pre-draw sizing.
     */
    private int[] transitionBitmapSize;
    private Handler handler;
    private PhotoSwipePagerAdapter photoPagerAdapter;
    ShareHelper photoOperator;
    private MenuItem pinMenuItem;
    private MenuItem unpinMenuItem;
    private MenuItem favOnMenuItem;
    private MenuItem favOffMenuItem;
    private Scroller viewPagerScroller;

    boolean pinned;
    /**
     * Volatile because runSlideshow's loop polls it between waits while other code clears it to
     * stop the loop.
     */
    protected volatile boolean slideshowOn = false;
    JazzyViewPager.TransitionEffect defaultTransition;
    JazzyViewPager.TransitionEffect slideshowTransition;
    int slideshowIntervalSeconds;
    String[] labels;
    /**
     * Posted with a 4000 ms delay each time the toolbar is shown, so an unpinned toolbar fades
     * away after four seconds without another show call.
     */
    private final Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            if (!pinned && getSupportActionBar() != null) {
                hideToolbarWithAnim(true);
            }
        }
    };
    /**
     * Set when an end request arrives mid-scroll; the next page scroll state change runs
     * endSlideshow and clears it.
     */
    private boolean slideshowEndPending = false;
    /**
     * Static handoff from the show methods to configureVariables, which moves it into photos and
     * clears it so a later launch cannot reuse a stale list.
     */
    private static ArrayList pendingPhotos;

    @Override
    protected boolean shouldUseBackCallback() {
        return true;
    }

    /**
     * Static handoff from showWithTransition; initTransitionImageView shows it and then sets it
     * back to null.
     */
    public static Bitmap transitionBitmap;

    /**
     * transitionEnded and firstImageLoaded are both needed before the placeholder is hidden;
     * whichever becomes true second triggers hideTransitionViews.
     */
    private boolean transitionEnded = false;
    private boolean firstImageLoaded = false;

    /**
     * Gives the action bar the translucent background and an up arrow with no title.
     */
    private void setupToolbar() {
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getTranslucentColor()));
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The placeholder is used only when SystemUtil.isFeatureEnabled() returns true and a bitmap
     * was handed over; otherwise it is removed from layout.
     */
    private void setupTransitionImage() {
        if (!SystemUtil.isFeatureEnabled() || transitionBitmap == null) {
            transitionImageView.setVisibility(View.GONE);
            return;
        }
        initTransitionImageView();
    }

    /**
     * Limits the tip to one attempt per activity instance, even though onTransitionFinished may
     * ask again.
     */
    private boolean searchTipShown = false;

    /**
     * Needs the search_by_image menu view to exist, so it is called only after the toolbar has
     * been shown.
     */
    private void showSearchByImageTip() {
        View v = findViewById(R.id.search_by_image);
        if (searchTipShown || v == null) {
            return;
        }
        searchTipShown = true;
        AppLog.debug(TAG, "onEnd: show search by image tip");
        TipManager.TipPreferences.showTip("tip_search_by_image",
                this,
                TapTarget.forView(v, getString(R.string.search_by_image), getString(R.string.tip_search_by_image))
                        .transparentTarget(true)
        );
    }

    /**
     * Keeps only Photo instances, in their original order, so the pager never receives other
     * MediaFile types.
     */
    private static ArrayList filterPhotos(ArrayList medias) {
        ArrayList photos = new ArrayList();
        for (int i = 0; i < medias.size(); i++) {
            MediaFile mf = (MediaFile) medias.get(i);
            if (mf instanceof Photo) {
                photos.add((Photo) mf);
            }
        }
        return photos;
    }

    /**
     * On success the folder list is flagged as changed so it reloads with the new cover.
     */
    private void setAsFolderCover(String photoFilePath) {
        AppLog.debug(TAG, "setAsFolderCover: " + photoFilePath);
        boolean success = FolderCoverStore.setCoverPath(this, folder, photoFilePath);
        if (success) {
            settings.getChangeOfFolderListOccured().put(true);
            showToastSuccess(getString(R.string.success));
        } else {
            showToastError(getString(R.string.operation_failed));
        }
    }

    /**
     * Postpones the shared-element enter transition until the placeholder has been sized to the
     * bitmap's aspect ratio; the pre-draw listener removes itself, sizes the view and starts the
     * transition.
     */
    private void initTransitionImageView() {
        AppLog.verbose(TAG, "initUI_transitionImageView: transition bitmap: " + transitionBitmap.getWidth() + "x" + transitionBitmap.getHeight());

        transitionBitmapSize = new int[]{transitionBitmap.getWidth(), transitionBitmap.getHeight()};

        postponeEnterTransition();
        transitionImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                transitionImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // get the visible rect on screen
                float[] rectOnScreen = new float[]{rootLayout.getWidth() - UiUtil.dipToPixels(PhotoSwipeBaseActivity.this, 2.0F)
                        , rootLayout.getHeight()};
                AppLog.verbose(TAG, "initUI_transitionImageView: detected max rect: " + rectOnScreen[0] + "x" + rectOnScreen[1]);

                ViewGroup.LayoutParams params = transitionImageView.getLayoutParams();

                // Fits the bitmap inside the area; for example, a 1074x1920 area and a 300x600
                // bitmap give fullW 960, which fits, so the view is 960x1920. A 400x300 bitmap
                // gives fullW 2560, which is too wide, so the view is 1074 wide and 1074*300/400 =
                // 805 high.
                int fullW = (int) (rectOnScreen[1] * transitionBitmapSize[0] / transitionBitmapSize[1]);
                int fullH = (int) (rectOnScreen[1]);
                if ((int) rectOnScreen[0] > fullW) {// make height matches
                    params.width = fullW;
                    params.height = fullH;
                } else {
                    params.width = (int) rectOnScreen[0];
                    params.height = (int) (rectOnScreen[0] * transitionBitmapSize[1] / transitionBitmapSize[0]);
                }
                AppLog.verbose(TAG, "initUI_transitionImageView: final w:h = " + params.width + ":" + params.height);
                transitionImageView.setLayoutParams(params);
                startPostponedEnterTransition();
                return true;
            }
        });

        // The bitmap is attached and the static field cleared right away, while the sizing above
        // waits for the next pre-draw.
        if (transitionBitmap != null) {
            transitionImageView.setImageBitmap(transitionBitmap);
            transitionBitmap = null;
        }
    }

    /**
     * Launches the pager with a thumbnail scale-up animation from the clicked view; no
     * shared-element bitmap is handed over, so the placeholder stays hidden.
     */
    public static void showWithAnim(final Activity activity,
                                    final View clickedView,
                                    final Bitmap preloadedBitmap,
                                    final int clickedPhotoPosition,
                                    final ArrayList photos,
                                    final Folder belongToFolder,
                                    final boolean isTagListLoadedAll
    ) {
        // A negative position or a null list or folder launches nothing.
        if (clickedPhotoPosition < 0 || photos == null || belongToFolder == null) {
            return;
        }
        AppLog.debug(TAG, "showWithAnim >> clickedPhotoPosition" + clickedPhotoPosition + ", photos #: " + photos.size() + ", belongToFolder:" + belongToFolder + ", isLoadedAll:" + isTagListLoadedAll + ", sourceThumb:" + preloadedBitmap);
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, PhotoSwipeActivity_.class)
                .putExtra("clickedPhotoPosition", clickedPhotoPosition);
        // Only photos are passed on, through the static field rather than the intent.
        pendingPhotos = filterPhotos(photos);
        intent = intent.putExtra("belongToFolder", belongToFolder)
                .putExtra("isLoadedAll", isTagListLoadedAll);
        final ActivityOptionsCompat options = ActivityOptionsCompat
                .makeThumbnailScaleUpAnimation(clickedView, preloadedBitmap, 0, 0);

        ContextCompat.startActivity(activity, intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION),
                options.toBundle());
        // Called right after starting the activity, so the override applies to this launch.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Launches the pager with a shared-element transition from the clicked cell's v_thumb image,
     * tagged "cover", and hands the preloaded bitmap to the new activity through the static field.
     */
    public static void showWithTransition(final Activity activity,
                                          final View clickedLayoutView,
                                          final Bitmap preloadedBitmap,
                                          final int clickedPhotoPosition,
                                          final ArrayList photos,
                                          final Folder belongToFolder,
                                          final boolean isTagListLoadedAll
    ) {
        if (clickedPhotoPosition < 0 || photos == null || belongToFolder == null) {
            return;
        }
        AppLog.debug(TAG, "showWithTransition >> clickedPhotoPosition" + clickedPhotoPosition + ", photos #: " + photos.size() + ", belongToFolder:" + belongToFolder + ", isLoadedAll:" + isTagListLoadedAll + ", sourceThumb:" + preloadedBitmap);
        TimeLocker.prepareLeaveWithoutLock(activity);
        ImageView transitionView = (ImageView) clickedLayoutView.findViewById(R.id.v_thumb);
        transitionView.setTransitionName("cover");
        Intent intent = new Intent(activity, PhotoSwipeActivity_.class)
                .putExtra("clickedPhotoPosition", clickedPhotoPosition);
        pendingPhotos = filterPhotos(photos);
        intent = intent.putExtra("belongToFolder", belongToFolder)
                .putExtra("isLoadedAll", isTagListLoadedAll);
        transitionBitmap = preloadedBitmap;
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(transitionView, "cover"));
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), options.toBundle());
    }

    /**
     * In a folder whose visible flag is set, both favourite items are hidden; otherwise exactly
     * one shows, chosen by whether the current photo's rating is above zero.
     */
    private void updateFavMenu() {
        AppLog.verbose(TAG, "updateUI_fav_menu: ");
        if (folder.visible) {
            favOnMenuItem.setVisible(false);
            favOffMenuItem.setVisible(false);
            return;
        }
        boolean isFav = (getCurrentPhoto() != null) && (getCurrentPhoto().rating > 0);
        this.favOnMenuItem.setVisible(isFav);
        this.favOffMenuItem.setVisible(!isFav);
    }

    /**
     * Saves the pager's own Scroller through reflection, so restoreViewPagerScroller can put it
     * back after a slideshow.
     */
    private void backupViewPagerScroller() {
        try {
            // ViewPager's private Scroller field
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            viewPagerScroller = (Scroller) mScroller.get(viewPager);
        } catch (Throwable e) {
            CrashReporter.report("backupScrollerForViewPager", e);
            AppLog.error(TAG, e);
        }
    }

    /**
     * Wraps to the first page after the last; for example, with 5 photos, position 4 gives 0.
     */
    private int nextPosition() {
        return currentPosition + 1 >= getPhotos().size() ? 0 : currentPosition + 1;
    }

    public boolean isToolbarShowing() {
        return getSupportActionBar() != null && getSupportActionBar().isShowing();
    }

    /**
     * The fav-off item is shown when the photo is not a favourite, so clicking it sets the rating
     * to 1; the fav-on item sets it back to 0.
     */
    void onFavOffClicked() {
        AppLog.debug(TAG, "menu_fav_off: ");
        changeFavTo(1);
    }

    void onFavOnClicked() {
        AppLog.debug(TAG, "menu_fav_on: ");
        changeFavTo(0);
    }

    /**
     * Pinning is saved in preferences, and hideToolbarTask then leaves the toolbar shown.
     */
    void onPinClicked(MenuItem item) {
        AppLog.debug(TAG, "menu_pin clicked");
        settings.getSwipeViewActionbarPined1().put(true);
        pinned = true;
        pinMenuItem.setVisible(false);
        unpinMenuItem.setVisible(true);
    }

    /**
     * Only a path that is an existing regular file is set as the cover.
     */
    void onSetAsCoverClicked() {
        AppLog.debug(TAG, "menu_set_as_cover: clicked");
        File f = new File(getCurrentPhoto().filePath);
        if (f.isFile()) {
            setAsFolderCover(f.getAbsolutePath());
        }
    }

    /**
     * Back during a slideshow only ends the slideshow; otherwise it leaves the screen.
     */
    @Override
    public void handleBackKey() {
        if (slideshowOn) {
            AppLog.debug(TAG, "back key pressed, exit slideshow.");
            onSlideshowEnd();
        } else {
            pressBackKey();
        }
    }

    void openPhotoAction() {
        photoOperator.shareSelectedPhoto(getCurrentPhoto(), 0);
    }

    void onShareByImageClicked() {
        AppLog.debug(TAG, "menu_share_by_image: clicked");
        SimilarImagesActivity.start(this, new File(getCurrentPhoto().filePath));
    }

    void onSlideshowClicked() {
        AppLog.debug(TAG, "menu_slideshow clicked");
        slideshowIntervalSeconds = settings.getSlideshowInterval().get();
        showSlideshowOptions();
        MessageUtil.showMessage(this, "menu_photoswipe", "slideshow", 0L);
    }

    /**
     * Unpinning shows the toolbar again, which also restarts the four-second hide timer.
     */
    void onUnpinClicked() {
        AppLog.debug(TAG, "menu_unpin clicked");
        settings.getSwipeViewActionbarPined1().put(false);
        pinned = false;
        pinMenuItem.setVisible(true);
        unpinMenuItem.setVisible(false);
        showToolbarWithoutAnim();
    }

    /**
     * Runs when the shared-element enter transition ends; the pager becomes visible, and the
     * placeholder hides now only if the first image has already loaded, otherwise
     * onPageImageLoaded does it.
     */
    void onTransitionFinished() {
        viewPager.setVisibility(View.VISIBLE);
        if (firstImageLoaded) {
            hideTransitionViews();
        }
        if (pinned) {
            // A pinned toolbar slides in, and the search-by-image tip is offered once the slide-in
            // ends.
            showToolbarWithCallback(true, () -> {
                showSearchByImageTip();
            });
        }
    }

    /**
     * Ends at once when no scroll is in progress; otherwise it defers to the next page scroll
     * state change so the slower slideshow scroller is not swapped out mid-scroll.
     */
    void onSlideshowEnd() {
        AppLog.debug(TAG, "onSlideshowEnd");
        if (pageScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            endSlideshow();
        } else {
            // end once the current page scroll has finished
            slideshowEndPending = true;
        }
    }

    /**
     * Carries no data; each instance posted to EventBus advances the pager by one page.
     */
    protected static class SlideshowTickEvent {

    }

    /**
     * Swaps in the slower scroller and the chosen effect before ticks start, and hides the
     * toolbar.
     */
    void enterSlideshowMode() {
        replaceViewPagerScroller();
        viewPager.setTransitionEffect(slideshowTransition);
        hideToolbarWithAnim(true);
    }

    /**
     * Pads v_toolbar by the system bar insets and returns the insets unconsumed, so other views
     * still receive them.
     */
    protected void configureToolbarInsets() {
        View rootView = findViewById(R.id.v_toolbar);
        if (rootView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPaddingRelative(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    void configureWindow() {
        AppLog.debug(TAG, "configureWindow");
    }

    /**
     * Builds the pager at currentPosition and wires page listeners; when a transition bitmap was
     * handed over, the pager stays hidden and the toolbar off until onTransitionFinished.
     */
    void configureViews() {
        AppLog.debug(TAG, "configureViews");
        // checked before setupTransitionImage(), which consumes the bitmap
        boolean hasTransitionBitmap = transitionBitmap != null;
        setupTransitionImage();
        configureToolbarInsets();
        setupToolbar();

        if (hasTransitionBitmap) {
            viewPager.setVisibility(View.GONE);
        }
        photoPagerAdapter = new PhotoSwipePagerAdapter(this, viewPager);
        viewPager.setAdapter(photoPagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state change counts as settled and runs an end request that was deferred.
                pageScrollState = ViewPager.SCROLL_STATE_SETTLING;
                if (slideshowEndPending) {
                    slideshowEndPending = false;
                    endSlideshow();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Marks a scroll in progress (a non-zero offset) so onSlideshowEnd waits for the
                // next state change.
                pageScrollState = positionOffsetPixels == 0 ? ViewPager.SCROLL_STATE_SETTLING : ViewPager.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.debug(TAG, "onPageSelected " + position);
                // Keeps currentPosition in step with the pager, which getCurrentPhoto,
                // nextPosition and the favourite menu depend on.
                currentPosition = position;
                updateFavMenu();
            }
        });

        // Taken after the adapter is set, while the pager still has its own Scroller.
        backupViewPagerScroller();

        if (slideshowOn) {
            AppLog.debug(TAG, "slide show is still on...");
            enterSlideshowMode();
        } else if (hasTransitionBitmap) {
            hideToolbar();
        } else {
            if (pinned) {
                showToolbarWithoutAnim();
            }
        }
    }

    /**
     * Takes over the pending photo list and sets the slideshow defaults; the handler created here
     * is what lets showToolbarWithCallback schedule the auto-hide.
     */
    void configureVariables() {
        AppLog.debug(TAG, "configureVariables");
        getLockCallback().setTag(TAG);
        if (pendingPhotos != null) {
            photos = pendingPhotos;
            pendingPhotos = null;
        }

        defaultTransition = JazzyViewPager.TransitionEffect.Standard;
        slideshowTransition = JazzyViewPager.TransitionEffect.ZoomIn;

        handler = new Handler();
        slideshowOn = false;
        pinned = settings.getSwipeViewActionbarPined1().get();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.swipe_photo_list_menu, menu);

        // Each triple pairs a menu item id with an icon and tint; all six are tinted white.
        List<Triple<Integer, IIcon, Integer>> iconItems = new ArrayList<>();
        iconItems.add(new Triple<>(R.id.pin, CommunityMaterial.Icon3.cmd_pin_off, Color.WHITE));
        iconItems.add(new Triple<>(R.id.unpin, CommunityMaterial.Icon3.cmd_pin, Color.WHITE));
        iconItems.add(new Triple<>(R.id.menu_share, CommunityMaterial.Icon3.cmd_share_variant, Color.WHITE));
        iconItems.add(new Triple<>(R.id.search_by_image, CommunityMaterial.Icon2.cmd_image_search, Color.WHITE));
        iconItems.add(new Triple<>(R.id.fav_on, CommunityMaterial.Icon2.cmd_heart, Color.WHITE));
        iconItems.add(new Triple<>(R.id.fav_off, CommunityMaterial.Icon2.cmd_heart_outline, Color.WHITE));
        tintMenuIcons(menu, iconItems);

        MenuItem setAsCoverMenuItem = menu.findItem(R.id.menu_set_as_cover);
        // Set-as-cover is offered only when the folder's visible flag is false and the folder is
        // local or the favourites folder.
        setAsCoverMenuItem.setVisible(!folder.visible && (folder.isLocalFolder() || folder.isFavFolder()));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The chosen index selects both the stored effect option and the entry in transitionEffects;
     * index 0 is always allowed, and higher indexes need LicenseManager.hasLicense or the
     * PrivacyGalleryApp device check.
     */
    void showSlideshowOptions() {
        AppLog.debug(TAG, "showSlideshowEffectOption");
        new AlertDialog.Builder(this)
                .setTitle(R.string.slideshow)
                .setItems(R.array.slideshow_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            if (!LicenseManager.hasLicense(PhotoSwipeBaseActivity.this) && !PrivacyGalleryApp.isHuawei()) {
                                LicenseManager.showUnhideDialog(PhotoSwipeBaseActivity.this, "slide_show");
                                return;
                            }
                        }
                        settings.getSlideshowEffectOption().put(which);
                        slideshowTransition = transitionEffects[which];
                        enterSlideshowMode();
                        runSlideshow();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Indexed by the slideshow dialog's item position, so its order must match the
     * slideshow_options array.
     */
    JazzyViewPager.TransitionEffect[] transitionEffects = new JazzyViewPager.TransitionEffect[]{
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion,
    };

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");

        // Clearing the flag makes runSlideshow's loop stop after its current wait.
        this.slideshowOn = false;

        // Removes any pending auto-hide so it cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacks(hideToolbarTask);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread by EventBus's onEventMainThread naming rule, so each tick can move
     * the pager with a smooth scroll to the next page, wrapping at the end.
     */
    public void onEventMainThread(SlideshowTickEvent event) {
        viewPager.setCurrentItem(nextPosition(), true);
    }

    /**
     * Caches the menu items on each prepare; pin and unpin are shown opposite to each other
     * according to pinned.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pinMenuItem = menu.findItem(R.id.pin);
        if (pinMenuItem != null)
            pinMenuItem.setVisible(!pinned);
        unpinMenuItem = menu.findItem(R.id.unpin);
        if (unpinMenuItem != null)
            unpinMenuItem.setVisible(pinned);
        favOnMenuItem = menu.findItem(R.id.fav_on);
        favOffMenuItem = menu.findItem(R.id.fav_off);
        updateFavMenu();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the class lock while it loops: it waits one second, posts the first tick, then posts
     * one tick per interval until slideshowOn is cleared. For example, an interval of 3 gives a
     * 3000 ms wait. A second call made while the flag is set only logs a warning.
     */
    void runSlideshow() {
        synchronized (PhotoSwipeBaseActivity.class) {
            if (!this.slideshowOn) {
                slideshowOn = true;
                AppLog.debug(TAG, "startSlideshow w/" + slideshowIntervalSeconds);
                ThreadUtil.sleepQuietly(1000L);
                EventBus.getDefault().post(new SlideshowTickEvent());
                while (slideshowOn) {
                    ThreadUtil.sleepQuietly(slideshowIntervalSeconds * 1000);
                    // Rechecks after each wait so a stop request during the wait posts no further
                    // tick.
                    if (!slideshowOn) {
                        AppLog.debug(TAG, "exit w/mSlideShowIsOn " + slideshowOn);
                        break;
                    } else {
                        EventBus.getDefault().post(new SlideshowTickEvent());
                    }
                }
            } else {
                AppLog.warn(TAG, "Slide show is already on. skip.");
            }
        }
    }

    void showToolbarWithoutAnim() {
        showToolbar(false);
    }

    void showToolbar(boolean animate) {
        showToolbarWithCallback(animate, null);
    }

    /**
     * Shows a hidden bar, sliding it down 56 dp and fading it in over 300 ms when animated; the
     * callback runs only at the end of that animation. In every case the auto-hide is rescheduled
     * four seconds out.
     */
    void showToolbarWithCallback(boolean animate, CollectionUtil.Callback callback) {
        AppLog.debug(TAG, "showToolbar: ");
        ActionBar bar = getSupportActionBar();
        if (bar != null && !bar.isShowing()) {
            bar.show();
            if (animate) {
                // Animate the toolbar sliding in from the top
                toolbar.setAlpha(0f);
                toolbar.setTranslationY(-UiUtil.dpToPx(56));
                toolbar.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(300)
                        .setListener(new AnimatorEndListener() {
                            @Override
                            public void onEnd(Animator animation) {
                                toolbar.setAlpha(1f);
                                toolbar.setTranslationY(0f);
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }

                        })
                        .start();
            }
        }
        if (handler != null && hideToolbarTask != null) {
            handler.removeCallbacks(hideToolbarTask);
            handler.postDelayed(hideToolbarTask, 4000);
        }
    }

    /**
     * Only the first load of the current page counts; once the transition has also ended, the
     * placeholder is hidden.
     */
    public void onPageImageLoaded(int position) {
        if (position == currentPosition && !firstImageLoaded) {
            AppLog.verbose(TAG, "handleTransitionViews: first image loaded.");
            firstImageLoaded = true;
            if (transitionEnded) {
                AppLog.verbose(TAG, "handleTransitionViews: transition ended, hide transition views.");
                hideTransitionViews();
            }
        }
    }

    public void hideToolbar() {
        hideToolbarWithAnim(false);
    }

    /**
     * Without animation the bar hides at once; with animation it slides up 56 dp and fades out
     * over 300 ms first.
     */
    public void hideToolbarWithAnim(boolean animate) {
        AppLog.debug(TAG, "hideToolbar: ");
        ActionBar bar = getSupportActionBar();
        if (bar != null && bar.isShowing()) {
            // When animated, bar.hide() runs only after the slide-out ends.
            if (animate) {
                // Animate the toolbar sliding out to the top
                toolbar.setAlpha(1f);
                toolbar.setTranslationY(0f);
                toolbar.animate()
                        .alpha(0f)
                        .translationY(-UiUtil.dpToPx(56))
                        .setDuration(300)
                        .setListener(new AnimatorEndListener() {
                            @Override
                            public void onEnd(Animator animation) {
                                toolbar.setAlpha(0f);
                                toolbar.setTranslationY(-UiUtil.dpToPx(56));
                                bar.hide();
                            }

                        })
                        .start();
            } else {
                bar.hide();
            }
        }
    }

    /**
     * Fades the placeholder out over 150 ms, then drops its bitmap and removes it from layout;
     * nothing happens if it is not visible.
     */
    public void hideTransitionViews() {
        if (transitionImageView.getVisibility() != View.VISIBLE) {
            return;
        }
        AppLog.verbose(TAG, "hideTransitionViews: ");
        transitionImageView.setAlpha(1f);
        transitionImageView.animate()
                .alpha(0f)
                .setDuration(150)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onEnd(Animator animation) {
                        transitionImageView.setImageBitmap(null);
                        transitionImageView.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Returns an empty list rather than null before the photos are set.
     */
    public ArrayList getPhotos() {
        return photos == null ? new ArrayList() : photos;
    }

    /**
     * Returns null when currentPosition is past the end of the list, including an empty list.
     */
    public Photo getCurrentPhoto() {
        ArrayList photos = getPhotos();
        return photos != null && currentPosition < photos.size() ? (Photo) photos.get(currentPosition) : null;
    }

    /**
     * Acts only while the slideshow is on, restoring the saved scroller and default effect and
     * then showing the toolbar animated, which also restarts the auto-hide.
     */
    void endSlideshow() {
        AppLog.debug(TAG, "endSideShow");
        if (slideshowOn) {
            slideshowOn = false;
            restoreViewPagerScroller();
            restoreTransitionEffect();
            showToastSuccess(getString(R.string.slideshow_exit));
            showToolbar(true);
        }
    }

    /**
     * Replaces the pager's private Scroller with a SpeedScroller using a 500 ms duration, so
     * slideshow page changes move slowly.
     */
    void replaceViewPagerScroller() {
        try {
            // ViewPager's private Scroller field
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SpeedScroller scroller = new SpeedScroller(this, new DecelerateInterpolator());
            scroller.duration = 500;
            mScroller.set(viewPager, scroller);
        } catch (Throwable e) {
            AppLog.error(TAG, e);
        }
    }

    /**
     * Puts back the Scroller saved by backupViewPagerScroller.
     */
    void restoreViewPagerScroller() {
        try {
            // ViewPager's private Scroller field
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, viewPagerScroller);
        } catch (Throwable e) {
            AppLog.error(TAG, e);
        }
    }

    /**
     * Sets the default effect again and re-selects the current page.
     */
    void restoreTransitionEffect() {
        viewPager.setTransitionEffect(defaultTransition);
        viewPager.setCurrentItem(currentPosition);
    }

    void exitPhotoSwipe() {
        pressBackKey();
    }

    /**
     * After writing the rating, flags both the folder and media lists as changed so they reload,
     * and refreshes the heart icons.
     */
    void changeFavTo(int target) {
        RatingUtil.setRating(this, getCurrentPhoto(), target);
        showToastSuccess(getString(R.string.success));
        AppLog.debug(TAG, "changeFavTo -> " + target);

        settings.getChangeOfFolderListOccured().put(true);
        settings.getChangeOfMediaListOccured().put(true);
        updateFavMenu();
    }

    /**
     * Raises Glide's memory category for full-size images and installs the window transitions. The
     * 500 ms shared-element enter transition animates the image and its bounds together and calls
     * onTransitionFinished when it ends.
     */
    @Override
    protected void onAfterCreate() {
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        getWindow().setSharedElementEnterTransition(new TransitionSet()
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(500L)
                .setInterpolator(TransitionAnimations.createEmphasizedInterpolator())
                .addTransition(new ChangeImageTransform())
                .addTransition(new ChangeBounds())
                .addListener(new TransitionAnimations.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        AppLog.verbose(TAG, "onTransitionEnd: ");
                        transitionEnded = true;
                        onTransitionFinished();
                    }
                }));
        PathInterpolator interpolator = TransitionAnimations.createAccelerateInterpolator();
        // On return, the window fades out over 350 ms while the pager shrinks to 80% and fades out
        // within 200 ms of the transition's start.
        getWindow().setReturnTransition(new TransitionSet()
                .addTransition(new Fade(Fade.OUT))
                .setInterpolator(interpolator)
                .setDuration(350L)
                .addListener(
                        new SimpleTransitionListener() {
                            @Override
                            public void onTransitionStart(Transition transition) {
                                AppLog.verbose(TAG, "exitTransition start");

                                viewPager.animate().scaleY(0.8f).scaleX(0.8f).alpha(0f).setInterpolator(interpolator).setDuration(200).start();
                            }
                        }
                ));
    }
}

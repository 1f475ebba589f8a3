/*
 * Shows a folder's photos full screen in a swipeable pager and can run them as a slideshow. launch
 * filters the caller's media list down to Photo entries and hands that list over through the
 * static pendingPhotos, while position, folder and load flag travel as Intent extras. Setup runs
 * in two annotated stages: after injection it configures the window, takes the pending list and
 * clears image caches in the background; after views it builds the pager, adapter and page
 * listener and saves the pager's original scroller. A slideshow swaps in another scroller and
 * effect, and a background loop posts SlideshowNextEvent through EventDispatcher until it reaches
 * the last photo or slideshowOn is cleared; endSlideshow then puts the scroller and transition
 * back.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.widget.SlideTransformer;
import com.elrerex.app.util.ActivityUtils;
import com.elrerex.app.util.CacheManager;
import com.elrerex.app.util.ImageCache;
import com.elrerex.app.util.ThumbCache;
import com.elrerex.tool.log.ErrorReporter;
import app.log.AppLog;
import com.elrerex.tool.util.Analytics;
import com.elrerex.tool.util.ThreadUtils;
import com.elrerex.tool.util.UiUtils;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.c;
import com.popup.message.AppMessage;
import com.popup.message.MessageStyle;
import com.transition.compat.TransitionLauncher;
import com.transition.compat.TransitionOptions;

import event.bus.core.EventDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.swipe_photo_list)
@OptionsMenu(R.menu.swipe_photo_list_menu)
public class PhotoSwipeActivity extends PGActivity
{

    /**
     * Handoff slot for the list built by launch: the next instance takes it in configureVariables
     * and clears it, so no later instance picks up a stale list, and because it is static only one
     * launch can be pending at a time.
     */
    private static ArrayList<Photo> pendingPhotos = null;

    private static String[] defaultKeys = new String[]{"a", "b", "c"};
    /**
     * The pager's own scroller, saved by backupScroller so restoreScroller can reinstall it after
     * a slideshow.
     */
    private Scroller scroller;
    private AppMessage appMessage;

    @ViewById
    JazzyViewPager viewPager;

    @ViewById
    LinearLayout container;

    /**
     * Index into the filtered Photo list, not into the caller's original media list; nextPosition
     * counts from it.
     */
    @Extra("clickedPhotoPosition")
    @InstanceState
    int clickedPosition;

    @InstanceState
    ArrayList<Photo> photos;

    @Extra("belongToFolder")
    @InstanceState
    Folder folder;

    @Extra("isLoadedAll")
    @InstanceState
    boolean loadedAll;

    @InstanceState
    boolean pinned;

    @InstanceState
    int slideshowInterval;

    @InstanceState
    c transitionEffect;

    @InstanceState
    c slideshowEffect;

    @StringArrayRes(R.array.slideshow_options)
    String[] slideshowOptions;

    @StringArrayRes(R.array.slideshow_options_free)
    String[] slideshowOptionsFree;

    @Pref
    PhotoPrefs prefs4;

    protected int exitMode = 2; // 1: wait slideshow to end when back key pressed, 2: slidesow exit immediately when user pressed back key.
    private PhotoPagerAdapter adapter;
    private Handler handler3;
    private MenuItem pinItem;
    private MenuItem unpinItem;
    c[] basicEffects = new c[]{c.FlipHorizontal, c.ZoomIn};

    c[] allEffects = new c[]{c.Tablet, c.CubeIn, c.CubeOut, c.FlipVertical, c.FlipHorizontal, c.Stack, c.ZoomIn,
            c.ZoomOut, c.RotateUp, c.RotateDown, c.Accordion};

    /**
     * Scheduled by showActionBar and cancelled both by hideActionBar and by each new
     * showActionBar, so at most one delayed hide is pending.
     */
    private Runnable hideActionBarTask = new HideActionBarRunnable(this);

    /**
     * Read by the background loop in runSlideshow and written from the UI side; clearing it stops
     * the loop at its first check after the current sleep.
     */
    boolean slideshowOn;
    boolean pendingExit = false;

    @AfterInject
    void configureWindow()
    {
        AppLog.debug("PhotoSwipeActivity", "configureWindow");
        // Window features must be requested before content is set, and @AfterInject methods run
        // during initialisation, ahead of setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay_actionbar_bg_black));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    @AfterInject
    void configureVariables()
    {
        AppLog.debug("PhotoSwipeActivity", "configureVariables");
        getTracker().trackScreen("PhotoSwipeActivity");
        if (pendingPhotos != null)
        {
            // The slot is cleared right after it is taken; if it was null, photos keeps its
            // current value.
            this.photos = pendingPhotos;
            pendingPhotos = null;
        }

        transitionEffect = c.Standard;
        slideshowEffect = c.ZoomIn;
        // A Handler built without a looper argument binds to the current thread's looper, here the
        // thread creating the activity.
        handler3 = new Handler();
        slideshowOn = false;
        pinned = prefs4.pinned().get();
        // cleanup image caches and memory
        cleanupMemCaches();
    }

    @Background
    void cleanupMemCaches()
    {
        AppLog.debug("PhotoSwipeActivity", "cleanupMemCaches");
        ImageCache imageCache = ImageCache.getInstance();
        // Each cache is cleared and flushed only when hasMemCache reports a memory cache.
        if (imageCache.hasMemCache())
        {
            imageCache.clearMemCache();
            imageCache.flush();
        }
        ThumbCache tc = ThumbCache.getInstance();
        if (tc.hasMemCache())
        {
            tc.clearMemCache();
            tc.flush();
        }
    }

    @AfterViews
    void configureViews()
    {
        AppLog.debug("PhotoSwipeActivity", "configureViews");
        updateActionBarIcon();
        appMessage = AppMessage.makeText(this, "", new MessageStyle(3000, R.color.info)).setLayoutParams(
                UiUtils.getMessageLayoutParams(this));
        adapter = new PhotoPagerAdapter(PhotoSwipeActivity.this, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setFadeEnabled(true);
        viewPager.setCurrentItem(clickedPosition);
        viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
        // Must run before any replaceScroller, so that the original scroller, not the slideshow
        // one, is saved.
        backupScroller();
        if (!slideshowOn)
        {
            showActionBar();
        }
        else
        {
            AppLog.debug("PhotoSwipeActivity", "slide show is still on...");
            enterSlideshowMode();
        }
    }

    private void updateActionBarIcon()
    {
        // folder is non-null here when the screen is started through launch, which rejects a null
        // folder.
        getActionBar().setIcon(
                folder.visible ? R.drawable.ic_tab_visible : R.drawable.ic_tab_invisible);
        getActionBar().setDisplayUseLogoEnabled(false);

    }

    @UiThread
    void showAppMsg(String msg)
    {
        AppLog.debug("PhotoSwipeActivity", "showAppMsg " + msg);
        appMessage.setText(msg);
        appMessage.show();
    }

    private void backupScroller()
    {
        try
        {
            // Reads the pager's private scroller field by its declared name; if the lookup fails,
            // the error is reported and logged and scroller stays null.
            Field scrollerField = ViewPager.class.getDeclaredField("m");
            scrollerField.setAccessible(true);
            scroller = (Scroller) scrollerField.get(viewPager); // backup scroller
        } catch (Throwable e)
        {
            ErrorReporter.report("backupScrollerForViewPager", e);
            AppLog.error("PhotoSwipeActivity", e);
        }
    }

    void replaceScroller()
    {
        try
        {
            Field scrollerField = ViewPager.class.getDeclaredField("m");
            scrollerField.setAccessible(true);
            // Installs a SlideTransformer with a decelerating curve and its duration field set to
            // 500, so slideshow page moves use this scroller's timing.
            SlideTransformer sliding = new SlideTransformer(this,
                    new DecelerateInterpolator());
            sliding.duration = 500;
            scrollerField.set(viewPager, sliding);
        } catch (Throwable e)
        {
            AppLog.error("PhotoSwipeActivity", e);
        }
    }

    void applyTransition()
    { // restore the normal transition
        viewPager.setTransitionEffect(transitionEffect);
        viewPager.setCurrentItem(clickedPosition);
    }

    void restoreScroller()
    {
        try
        {
            Field scrollerField = ViewPager.class.getDeclaredField("m");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, scroller);
        } catch (Throwable e)
        {
            AppLog.error("PhotoSwipeActivity", e);
        }
    }

    @OptionsItem(android.R.id.home)
    void onHomeClicked()
    {
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu items are cached so the pin handlers can toggle them without rebuilding the
        // menu; exactly one of the pair is visible.
        pinItem = menu.findItem(R.id.pin);
        pinItem.setVisible(!pinned);
        unpinItem = menu.findItem(R.id.unpin);
        unpinItem.setVisible(pinned);
        return true;
    }

    @OptionsItem(R.id.pin)
    void onPinClicked(MenuItem item)
    {
        AppLog.debug("PhotoSwipeActivity", "menu_pin clicked");
        // The choice is written to preferences first, so it also applies the next time this screen
        // opens.
        prefs4.pinned().put(true);
        pinned = true;
        pinItem.setVisible(false);
        unpinItem.setVisible(true);
    }

    @OptionsItem(R.id.unpin)
    void onUnpinClicked()
    {
        AppLog.debug("PhotoSwipeActivity", "menu_unpin clicked");
        prefs4.pinned().put(false);
        pinned = false;
        pinItem.setVisible(true);
        unpinItem.setVisible(false);
        // Unpinning shows the action bar and restarts its four-second auto-hide.
        showActionBar();
    }

    @OptionsItem(R.id.menu_slideshow)
    void onSlideshowClicked()
    {
        AppLog.debug("PhotoSwipeActivity", "menu_slideshow clicked");
        // The interval is read before the dialog so runSlideshow uses the current setting; it is
        // in seconds, since runSlideshow multiplies it by 1000.
        slideshowInterval = prefs4.slideshowInterval().get();
        showSlideshowEffectOption();
        Analytics.sendEvent(this, "menu_photoswipe", "slideshow", 0L);
    }

    @UiThread
    void showSlideshowEffectOption()
    {
        AppLog.debug("PhotoSwipeActivity", "showSlideshowEffectOption");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Offers the free option list with the saved effect index preselected;
        // SlideshowEffectListener and SlideshowStartListener handle the choice and the OK button.
        builder.setSingleChoiceItems(slideshowOptionsFree, prefs4.slideshowEffect()
                .get(), new SlideshowEffectListener(this));
        builder.setPositiveButton(android.R.string.ok, new SlideshowStartListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void enterSlideshowMode()
    {
        // Swaps in the slideshow scroller first and then the slideshow effect; hideActionBar also
        // cancels any pending auto-hide.
        replaceScroller();
        viewPager.setTransitionEffect(slideshowEffect);
        hideActionBar();
    }

    @Background
    void runSlideshow()
    {
        // Set on the worker thread as the loop starts; endSlideshow and onDestroy clear it.
        slideshowOn = true;
        AppLog.debug("PhotoSwipeActivity", "startSlideshow w/" + slideshowInterval);
        while (slideshowOn)
        {
            // Sleeps for the interval in milliseconds before each step, so 3 seconds becomes 3000.
            ThreadUtils.sleep(slideshowInterval * 1000);
            // With 3 photos and clickedPosition 0, nextPosition is 1 and a step is posted; with
            // clickedPosition 2 it wraps to 0, and the loop ends the slideshow instead of starting
            // over.
            if (slideshowOn && nextPosition() != 0)
            {
                EventDispatcher.getDefault().post(new SlideshowNextEvent());
            }
            else
            {
                // Also reached when slideshowOn was cleared during the sleep; onSlideshowEnd is
                // then called only at the last position, and endSlideshow does nothing once
                // slideshowOn is false.
                if (nextPosition() == 0)
                {
                    AppLog.debug("PhotoSwipeActivity", "reach last position");
                    onSlideshowEnd();
                }
                AppLog.debug("PhotoSwipeActivity", "exit w/mSlideShowIsOn " + slideshowOn);
                break;
            }
        }
    }

    /**
     * The target page is computed when the event is handled, from clickedPosition at that moment,
     * not when the event was posted.
     */
    public void onEventMainThread(SlideshowNextEvent event)
    {
        viewPager.a(nextPosition(), true);
    }

    private int nextPosition()
    {
        // Wraps to 0 past the end: with 5 photos and clickedPosition 4, 5 is not below 5, so 0 is
        // returned, and an empty list always gives 0.
        int nextPosition = clickedPosition + 1;
        if (nextPosition >= getPhotos().size())
        {
            nextPosition = 0;
        }
        return nextPosition;
    }

    public static void launch(Activity activity, View sourceView, Bitmap thumb, int clickedPosition, ArrayList<MediaFile> photos, Folder belongToFolder, boolean isLoadedAll)
    {
        // Invalid input returns silently without starting anything.
        if (clickedPosition < 0 || photos == null || belongToFolder == null)
        {
            return;
        }

        AppLog.debug("PhotoSwipeActivity", "showWithAnim >> clickedPhotoPosition" + clickedPosition + ", photos #: " + photos.size() + ", belongToFolder:" + belongToFolder + ", isLoadedAll:" + isLoadedAll + ", sourceThumb:" + thumb);
        ActivityUtils.onLaunchActivity(activity);
        Intent intent = new Intent(activity, PhotoSwipeActivity_.class);
        // Counts the Photo entries before the tapped one: for Photo, other, Photo, Photo with
        // clickedPosition 3, the first three entries hold two photos, so 2 is passed. Math.min
        // keeps subList in range when the position lies past the end.
        intent.putExtra("clickedPhotoPosition", filterPhotos(new ArrayList<MediaFile>(
                photos.subList(0, Math.min(clickedPosition, photos.size())))).size());
        // Only Photo entries are kept. The position passed counts only the Photo entries before
        // it, so it indexes this filtered list.
        pendingPhotos = filterPhotos(photos);
        intent.putExtra("belongToFolder", belongToFolder);
        intent.putExtra("isLoadedAll", isLoadedAll);
        TransitionOptions animation = TransitionOptions.makeThumbnailScaleUpAnimation(sourceView, thumb, 0, 0);
        TransitionLauncher.startActivity(activity, intent, animation.toBundle());
        // Zero animation resources turn off the default window transition, leaving only the
        // thumbnail scale-up.
        activity.overridePendingTransition(0, 0);
    }

    private static ArrayList<Photo> filterPhotos(ArrayList<MediaFile> photos)
    {
        ArrayList<Photo> photoList = new ArrayList<Photo>();
        for (int i = 0; i < photos.size(); i++)
        {
            MediaFile mediaFile = photos.get(i);
            if (mediaFile instanceof Photo)
            {
                photoList.add((Photo) mediaFile);
            }
        }
        return photoList;
    }

    public ArrayList<Photo> getPhotos()
    {
        // Never returns null; the empty fallback is a fresh list on each call, so adding to it
        // does not change photos.
        return photos == null ? new ArrayList<Photo>() : photos;
    }

    public void hideActionBar()
    {
        getActionBar().hide();
        handler3.removeCallbacks(hideActionBarTask);
    }

    @UiThread
    void showActionBar()
    {
        getActionBar().show();
        handler3.removeCallbacks(hideActionBarTask);
        // hide the action bar again after 4 seconds
        handler3.postDelayed(hideActionBarTask, 4000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppLog.debug("PhotoSwipeActivity", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        AppLog.debug("PhotoSwipeActivity", "onDestroy");
        // Stops the slideshow loop at its next check, so it does not go on posting events after
        // destroy.
        slideshowOn = false;
        CacheManager.release();
        super.onDestroy();
    }

    void onSlideshowEnd()
    {
        AppLog.debug("PhotoSwipeActivity", "onSlideshowEnd");
        // In mode 2 the slideshow ends at once; otherwise only pendingExit is set and the
        // slideshow stays on.
        if (exitMode == 2)
        {
            // endSlideshow is @UiThread, so a call from the runSlideshow worker still runs on the
            // main thread.
            endSlideshow();
        }
        else
        {
            pendingExit = true;
        }
    }

    @UiThread
    void endSlideshow()
    {
        AppLog.debug("PhotoSwipeActivity", "endSideShow");
        // The guard makes repeated calls do nothing: only the first restores the scroller and
        // transition, shows the exit message and shows the action bar.
        if (slideshowOn)
        {
            slideshowOn = false;
            // The original scroller goes back before applyTransition moves to clickedPosition, so
            // that move uses normal timing.
            restoreScroller();
            applyTransition();
            showAppMsg(getString(R.string.slideshow_exit));
            showActionBar();
        }
    }

    @Override
    public void onBackPressed()
    {
        // While a slideshow runs, back ends it according to exitMode instead of leaving the
        // screen.
        if (slideshowOn)
        {
            AppLog.debug("PhotoSwipeActivity", "back key pressed, exit slideshow.");
            onSlideshowEnd();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}

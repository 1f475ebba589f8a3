/*
 * Wraps MediaListActivity with its dependencies and thread routing. onCreate runs initialize
 * (prefs, beans, retained lists, extras, saved state) before the parent's onCreate. It then
 * inflates the layout through data binding and sets it, which makes onViewChanged bind every view
 * field. Each overridden parent method is either queued on BackgroundExecutor or run on the main
 * thread through UiThreadExecutor, directly when already there. Menu clicks and activity results
 * go to the parent's handlers. The saved-instance keys and the retained SavedState must stay in
 * step with their restore code.
 */
package com.elrerex.app.privacygallery;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ads.InterstitialAdBean;
import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;
import app.databinding.HeaderContentBinding;
import app.rating.RatingHelperImpl;

import com.elrerex.app.privacygallery.model.Folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires the prefs, beans, extras, view fields and thread switching around MediaListActivity.
 * Loading and the file operations run on BackgroundExecutor; the methods that touch views run
 * on the main thread. Views are bound once setContentView runs at the end of onCreate.
 */
public final class MediaListActivity_ extends MediaListActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while it is the current notifier; notifyViewChanged passes
     * this activity to each of them.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Set in onCreate before setContentView, so onViewChanged can cast it to HeaderContentBinding.
     */
    private ViewDataBinding binding;
    /**
     * Backs getBean and putBean, keyed by class, so a second put for the same class replaces the
     * first.
     */
    private final Map<Class, Object> beans = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each content change re-binds all view fields and re-runs configureViews, not just the
        // first one.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Order matters: window features before any content, then the injected fields, the intent
     * extras and the saved state, and configureVariables last, since it reads the folder extra
     * and the prefs. All of this happens before super.onCreate.
     */
    private void initialize(Bundle savedInstanceState) {
        requestWindowFeatures();
        // appPrefs and prefs are two separate AppPrefs instances over the same context.
        appPrefs = new AppPrefs(this);
        prefs = new AppPrefs(this);
        // Pixel size of the thumbnail dimension, rounded by getDimensionPixelSize, used as the
        // grid's minimum column width.
        minColumnWidth = getResources().getDimensionPixelSize(R.dimen.photo_thumb_pref_length);
        connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Non-null only when the activity is recreated after a configuration change; the loaded
        // files and the selection are carried over by reference.
        SavedState lastSavedState = (SavedState) super.getLastCustomNonConfigurationInstance();
        if (lastSavedState != null) {
            mediaFiles = lastSavedState.mediaFiles;
            selectedPositions = lastSavedState.selectedPositions;
        }
        // These beans are created anew on every creation, including after a configuration change,
        // unlike the retained lists above.
        fileManager = AppInfoProvider.create(this, null);
        tipHelper = StickyBeanWrapper.create(this, null);
        sessionStore = UiProgressController.create(this, null);
        hideEventTracker = RatingHelperImpl.createWith(this, null);
        analytics = InterstitialAdBean.createWithTag(this, null);

        readIntentExtras();
        restoreState(savedInstanceState);
        configureVariables();
    }

    /**
     * Only keys that are present overwrite their fields. "folder" must be a Serializable Folder.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("folder")) {
                // A present key whose value is null sets folder to null; a value of another type
                // throws ClassCastException.
                folder = (Folder) extras.getSerializable("folder");
            }
            if (extras.containsKey("enterAnim")) {
                // For example, an intent without enterAnim leaves the value an earlier intent set.
                enterAnim = extras.getBoolean("enterAnim");
            }
        }
    }

    /**
     * The keys must match onSaveInstanceState; a missing key reads as 0 or false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        lockElapsedMillis = savedInstanceState.getLong("mLeaveTime");
        started = savedInstanceState.getBoolean("mIsUIVisible");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is this activity's own while initialize and super.onCreate run, so the
        // listener registered in initialize is this activity. The layout is inflated through the
        // data-binding mapper and set at the end, which binds the view fields and runs
        // configureViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, so registrations made from here on no
        // longer reach viewChangedNotifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Serves only as the parent that gives the inflated root its layout params; attachToRoot
        // is false, leaving the attach to setContentView.
        ViewGroup contentView = internalFindViewById(android.R.id.content);
        binding = DataBindingUtil
                .inflate(LayoutInflater.from(this), R.layout.media_list_w_co_layout, contentView, false);
        // Passing the root's own params keeps the root's layout attributes, which exist only
        // because inflate had a parent.
        this.setContentView(binding.getRoot(), binding.getRoot().getLayoutParams());
    }

    /**
     * Runs after every setContentView. The header binding gets its theme model before
     * configureViews reads the views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any field whose id is absent from the current layout is set to null by findViewById.
        appBarLayout = hasViews.internalFindViewById(R.id.v_appbar);
        recyclerView = hasViews.internalFindViewById(R.id.v_recycler_view);
        loadingView = hasViews.internalFindViewById(R.id.v_loading);
        emptyView = hasViews.internalFindViewById(R.id.v_no_items);
        bottomBarView = hasViews.internalFindViewById(R.id.v_bottom);
        toolbar = hasViews.internalFindViewById(R.id.v_toolbar);
        collapsedTitleView = hasViews.internalFindViewById(R.id.v_toolbar_title);
        expandedTitleView = hasViews.internalFindViewById(R.id.v_title);
        coverImageView = hasViews.internalFindViewById(R.id.v_header_img);
        coverOverlayView = hasViews.internalFindViewById(R.id.v_header_img_foreground);
        // Reached through onCreate only after binding is assigned, so the cast sees the inflated
        // layout's binding.
        applyFolderConfig((HeaderContentBinding) binding);
        configureViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * The first matching id wins and consumes the event. Any id not listed here falls through to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == android.R.id.home) {
            // The up button is consumed here, so the superclass never sees android.R.id.home.
            refreshActionBar();
            return true;
        }
        if (action == R.id.buckedit) {
            onBucketEditClicked();
            return true;
        }
        if (action == R.id.style) {
            showStyleDialog();
            return true;
        }
        if (action == R.id.view_in_browser) {
            onViewInBrowserClicked();
            return true;
        }
        if (action == R.id.sort_by_default) {
            onSortByDefault();
            return true;
        }
        if (action == R.id.sort_by_date) {
            onSortByDate();
            return true;
        }
        if (action == R.id.sort_by_name) {
            onSortByName();
            return true;
        }
        if (action == R.id.sort_by_size) {
            onSortBySize();
            return true;
        }
        if (action == R.id.sort_by_rating_first) {
            onSortByRatingFirst();
            return true;
        }
        if (action == R.id.test) {
            onMenuTest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super handles the result first; 102 is the share chooser, 601 the SD card picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code reaches its handler whatever resultCode is; the handlers receive the
        // code and the data to decide.
        switch (requestCode) {
            case 102:
                onShareResult(resultCode, data);
                break;
            case 601:
                onSdcardPermissionResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names differ from the field names (mLeaveTime for lockElapsedMillis,
        // mIsUIVisible for started); restoreState reads the same keys.
        outState.putLong("mLeaveTime", lockElapsedMillis);
        outState.putBoolean("mIsUIVisible", started);
    }

    /**
     * A new intent re-reads the extras, under the same keep-if-absent rule as at creation.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Runs after super.setIntent, so getIntent in readIntentExtras already returns the new
        // intent.
        readIntentExtras();
    }

    @Override
    public Object getBean(Class beanClass) {
        // Null for a class that was never put.
        return beans.get(beanClass);
    }

    @Override
    public void putBean(Class clazz, Object object) {
        beans.put(clazz, object);
    }

    /**
     * The lists are handed over by reference; keep this in step with the restore block in
     * initialize.
     */
    @Override
    public SavedState onRetainCustomNonConfigurationInstance() {
        SavedState stateToSave = new SavedState();
        // The parent's retained object is nested here but never read back: initialize restores
        // only the two lists.
        stateToSave.superState = super.onRetainCustomNonConfigurationInstance();
        stateToSave.mediaFiles = mediaFiles;
        stateToSave.selectedPositions = selectedPositions;
        return stateToSave;
    }

    // Loading: tasks sharing the serial "loadMedia" run one at a time in submission order, so a
    // reload never overlaps a page load.

    @Override
    final void loadDataIfNeeded() {
        // Returns at once; the parent's loading code runs on a background thread and must reach
        // views through the main-thread overrides such as appendMediaItems.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "loadMedia") {
            public void execute() {
                try {
                    MediaListActivity_.super.loadDataIfNeeded();
                } catch (Throwable exception) {
                    // Hands exceptions to the default uncaught handler instead of letting them end
                    // silently inside the executor's thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void reloadFromStart() {
        // Queued behind any load or page task already running under the same serial, so a reload
        // starts only once it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "loadMedia") {
            public void execute() {
                try {
                    MediaListActivity_.super.reloadFromStart();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void loadNextPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "loadMedia") {
            public void execute() {
                try {
                    MediaListActivity_.super.loadNextPage();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void appendMediaItems(final ArrayList items) {
        // On the main thread the items are appended before this call returns; from any other
        // thread the call is posted with no delay and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.appendMediaItems(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.appendMediaItems(items);
                }
            }, 0L);
        }
    }

    @Override
    final void showLoadingOrEmptyState() {
        // Same main-thread check as appendMediaItems.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoadingOrEmptyState();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.showLoadingOrEmptyState();
                }
            }, 0L);
        }
    }

    @Override
    final void notifyContentChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyContentChanged();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.notifyContentChanged();
                }
            }, 0L);
        }
    }

    @Override
    final void showcaseIfFirstTimeVisit() {
        // The 500 ms delay lets the menu item views be laid out before the tip points at one.
        UiThreadExecutor.runTask("", new Runnable() {
            // Always posted, even when called on the main thread, unlike the check-then-call
            // methods above.
            public void run() {
                MediaListActivity_.super.showcaseIfFirstTimeVisit();
            }
        }, 500L);
    }

    // File operations

    @Override
    final void hideSelectedPhotos(final ArrayList selectedFiles, final Folder hideTo) {
        // These file tasks do not use the "loadMedia" serial, so they are not queued behind
        // loading.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MediaListActivity_.super.hideSelectedPhotos(selectedFiles, hideTo);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected final void unhideFiles(final ArrayList hiddenFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MediaListActivity_.super.unhideFiles(hiddenFiles);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void deleteFiles(final ArrayList mediaFiles) {
        // The parameter mediaFiles shadows the activity field of the same name; the task uses the
        // parameter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MediaListActivity_.super.deleteFiles(mediaFiles);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void applyRatingToFiles(final List mediaFiles, final float rating) {
        // The list is handed to the task without a copy, so changes to it before the task runs
        // change what gets rated.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MediaListActivity_.super.applyRatingToFiles(mediaFiles, rating);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void loadFoldersForDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MediaListActivity_.super.loadFoldersForDialog();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    // Results and dialogs shown from the operations above

    @Override
    final void showHideResult(final String errMsg, final ArrayList selectedFiles) {
        // Same main-thread check as appendMediaItems, so a result reported from a background task
        // is posted rather than shown there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHideResult(errMsg, selectedFiles);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.showHideResult(errMsg, selectedFiles);
                }
            }, 0L);
        }
    }

    @Override
    final void showUnhideResult(final String errMsg, final android.util.Pair unrecoveredFiles, final int selectedTotal) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUnhideResult(errMsg, unrecoveredFiles, selectedTotal);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.showUnhideResult(errMsg, unrecoveredFiles, selectedTotal);
                }
            }, 0L);
        }
    }

    @Override
    final void showDeleteResult(final int deleted, final int errors) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDeleteResult(deleted, errors);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    MediaListActivity_.super.showDeleteResult(deleted, errors);
                }
            }, 0L);
        }
    }

    @Override
    final void showKitkatReadonlyAlert(final Folder hideFolder) {
        // Always posted like showcaseIfFirstTimeVisit, but with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                MediaListActivity_.super.showKitkatReadonlyAlert(hideFolder);
            }
        }, 0L);
    }

    // State carried across configuration changes
    private static class SavedState {
        /**
         * Holds super.onRetainCustomNonConfigurationInstance's result; nothing in this class reads
         * it back.
         */
        public Object superState;
        public ArrayList mediaFiles;
        public ArrayList selectedPositions;
    }
}

/*
 * Adds the wiring for the folder list screen. Before the base onCreate runs, it builds helpers and
 * restores retained fields; it then inflates the folder_list layout through data binding, and once
 * the content view is set it looks up views and attaches a click listener and a view model. Most
 * overridden methods only move the matching base method to another thread. Dialogs, toasts and
 * list updates go to the main thread through UiThreadExecutor, while file, account and network
 * work goes to BackgroundExecutor. Lists, flags and the media type survive configuration changes
 * through SavedState, four scalar fields survive through the instance-state bundle, and a
 * class-keyed bean map is exposed through BeanHolder.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdBean;
import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;
import app.databinding.RecyclerContentBinding;
import app.rating.RatingHelperImpl;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Folder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import oauth.OAuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FolderListActivity_ extends FolderListActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. onCreate makes it the current one while initialize runs,
     * and each setContentView overload fires it, which is how onViewChanged gets called.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Set in onCreate from the inflated folder_list layout. onViewChanged and onDestroy both read
     * it, so they rely on onCreate having reached that point.
     */
    private ViewDataBinding binding;
    /**
     * Holds beans stored through putBean and read through getBean. A second put for the same class
     * replaces the first, and a class never put reads back as null.
     */
    private final Map<Class, Object> beans = new HashMap();

    /**
     * Each setContentView overload calls the base method first so the views are in the window,
     * then notifies listeners so onViewChanged can find them by id.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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
     * Runs inside onCreate before super.onCreate, so every field set here is ready when the base
     * onCreate uses it. The listener registration goes to whichever notifier is current, and
     * onCreate has just made that this activity's own notifier.
     */
    private void initialize(Bundle savedInstanceState) {
        appPrefs = new AppPrefs(this);
        appPrefs2 = new AppPrefs(this);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        visibleTabIcon = ContextCompat.getDrawable(
                this, R.drawable.ic_tab_visible_selector);
        invisibleTabIcon = ContextCompat.getDrawable(
                this, R.drawable.ic_tab_invisible_selector);

        // Returns null on a first launch, which leaves the fields at their defaults. After a
        // configuration change it holds the SavedState built by
        // onRetainCustomNonConfigurationInstance. The two lists are assigned by reference, so the
        // new instance keeps working on the same selection and folder list objects.
        SavedState lastSavedState = (SavedState) super.getLastCustomNonConfigurationInstance();
        if (lastSavedState != null) {
            mediaType = lastSavedState.mediaType;
            showingVisible = lastSavedState.showingVisible;
            selectedPositions = lastSavedState.selectedPositions;
            folders = lastSavedState.folders;
            invisibleChecked = lastSavedState.invisibleChecked;
        }
        // The helpers are built after the retained fields are restored and before the intent and
        // the bundle are read; each one receives this activity and a null second argument.
        fileManager = AppInfoProvider.create(this, null);
        tipHelper = StickyBeanWrapper.create(this, null);
        sessionStore = UiProgressController.create(this, null);
        usageTracker = RatingHelperImpl.createWith(this, null);
        interstitialAds = InterstitialAdBean.createWithTag(this, null);

        // The order matters: intent extras are read first, then the saved bundle, and
        // configureVariables runs last so it sees the values from both.
        readIntentExtras();
        restoreState(savedInstanceState);
        configureVariables();
    }

    /**
     * Each extra is copied only when its key is present, so an absent key leaves the field's
     * earlier value. This matters because setIntent calls this method again for a later intent.
     * The token is read as a Serializable and cast to OAuthToken.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("mRequestToken")) {
                requestToken = (OAuthToken) extras.getSerializable("mRequestToken");
            }
            if (extras.containsKey("mediaType")) {
                requestedMediaType = extras.getString("mediaType");
            }
            if (extras.containsKey("show")) {
                requestedVisibility = extras.getString("show");
            }
            if (extras.containsKey("calPassword")) {
                externalPassword = extras.getString("calPassword");
            }

        }
    }

    /**
     * A null bundle means a fresh start, so the four fields keep their defaults. The keys must
     * match those written in onSaveInstanceState; a missing key reads back as 0 or false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        lockElapsedMillis = savedInstanceState.getLong("mLeaveTime");
        started = savedInstanceState.getBoolean("mIsUIVisible");
        loggedIn = savedInstanceState.getBoolean("sLoggedIn");
        lastUnreadCount = savedInstanceState.getInt("mUnread");
    }

    /**
     * Posted to the main thread with no delay even when the caller is already on it, so the base
     * dialog code runs after the caller returns, not inside its stack. Every wrapper below that
     * calls runTask without a Looper check behaves the same way.
     */
    @Override
    public final void showConfirmHideDialog(final ArrayList foldersToHide) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showConfirmHideDialog(foldersToHide);
            }
        }, 0L);
    }

    @Override
    final void showHideCompleteDialog(final String title, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showHideCompleteDialog(title, titleId);
            }
        }, 0L);
    }

    @Override
    final void showInstallNewPackageDialog(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showInstallNewPackageDialog(text);
            }
        }, 0L);
    }

    @Override
    final void showKitkatReadonlyAlert(final Folder folderToOpen) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showKitkatReadonlyAlert(folderToOpen);
            }
        }, 0L);
    }

    /**
     * Posted with a 1600 ms delay, so the base banner loading runs on the main thread no sooner
     * than 1.6 seconds after this call.
     */
    @Override
    protected final void loadDefaultBannerAds() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.loadDefaultBannerAds();
            }
        }, 1600L);
    }

    /**
     * On the main thread the base method runs at once, within the caller's stack; from any other
     * thread it is posted. Every wrapper below with the same Looper check shares this behaviour,
     * so main-thread callers see the effect immediately.
     */
    @Override
    protected final void showTumblrProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTumblrProgress();
        } else {
            UiThreadExecutor.runTask("",
                    new Runnable() {
                        public void run() {
                            FolderListActivity_.super.showTumblrProgress();
                        }
                    }, 0L);
        }
    }

    @Override
    final void askContinueToHideAnywayOrNot(final ArrayList toBeHidden, final ArrayList unreadableFiles, final boolean needCopy) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.askContinueToHideAnywayOrNot(toBeHidden, unreadableFiles, needCopy);
            }
        }, 0L);
    }

    /**
     * Any Throwable from the base permission request is logged under the FolderListActivity tag
     * and swallowed, so it does not reach the main thread's uncaught-exception handler.
     */
    @Override
    protected final void askForPermissions() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                try {
                    FolderListActivity_.super.askForPermissions();
                } catch (Throwable t) {
                    Log.e("FolderListActivity", "run: askForPermissions ", t);
                }
            }
        }, 0L);
    }

    @Override
    final void showUnhideCompleteDialog(final String text, final ArrayList folders) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showUnhideCompleteDialog(text, folders);
            }
        }, 0L);
    }

    /**
     * Runs on a background thread under the serial key backgroundCheck. Tasks that share that key
     * run one at a time in submission order, so this never overlaps checkCurrentAppPkg,
     * checkRequireUpgrade or the other backgroundCheck tasks. A Throwable is handed to the default
     * uncaught-exception handler instead of being lost inside the executor.
     */
    @Override
    final void recordVisit() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.recordVisit();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void showUpgradeToLatestVersionDialog() {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.showUpgradeToLatestVersionDialog();
                    }
                }, 0L);
    }

    /**
     * The serial is empty, which the executor treats as having no serial, so this task may run
     * alongside any other background task.
     */
    @Override
    final void authTumblrClient() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.authTumblrClient();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Posted with a 200 ms delay before the base method runs on the main thread.
     */
    @Override
    final void showcaseFirstBrowse() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showcaseFirstBrowse();
            }
        }, 200L);
    }

    /**
     * Runs in the background with no serial, and its failures go to the default uncaught-exception
     * handler like the other background wrappers.
     */
    @Override
    protected final void bindLicCheckService() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.bindLicCheckService();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void showcaseIf1stTimeHided() {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.showcaseIf1stTimeHided();
                    }
                }, 0L);
    }

    @Override
    final void showAlertNoInvisible() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.showAlertNoInvisible();
            }
        }, 0L);
    }

    /**
     * Shares the backgroundCheck serial, so it waits for any earlier task under that key to
     * finish.
     */
    @Override
    protected final void cleanShareFolder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.cleanShareFolder();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * No serial key orders these calls, so two calls in quick succession can run at the same time
     * on different threads.
     */
    @Override
    final void checkAndHideFolders(final ArrayList folderList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.checkAndHideFolders(folderList);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void checkAnyChangeHappened() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.checkAnyChangeHappened();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Background with no serial, so an unhide can run concurrently with a hide or rename submitted
     * around the same time.
     */
    @Override
    protected final void unhideFolders(final ArrayList folderList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.unhideFolders(folderList);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Queued on the backgroundCheck serial behind any earlier checks.
     */
    @Override
    final void checkFirstLoginAndLoadBannerAd() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.checkFirstLoginAndLoadBannerAd();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Runs in the background with no serial; overlapping reloads are not serialized.
     */
    @Override
    final void reloadFolders() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.reloadFolders();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    final void saveFolderUnread(final Folder folder) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.saveFolderUnread(folder);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Always posted, even from the main thread, so the dialog appears after the caller returns.
     */
    @Override
    protected final void showErrorDialog(final int messageResId) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.showErrorDialog(messageResId);
                    }
                }, 0L);
    }

    /**
     * Under the backgroundCheck serial, so it runs after earlier tasks on that key and never
     * alongside them.
     */
    @Override
    final void checkCurrentAppPkg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.checkCurrentAppPkg();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Also on the backgroundCheck serial, so the user info update is ordered with the other
     * checks.
     */
    @Override
    protected final void updateTumblrUserInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.updateTumblrUserInfo();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    /**
     * Runs at once on the main thread and is posted otherwise, so the dialog is always built on
     * the main thread.
     */
    @Override
    protected final void showMicroSdcardPermissionDialog(final String sdRootDirExisting) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMicroSdcardPermissionDialog(sdRootDirExisting);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.showMicroSdcardPermissionDialog(sdRootDirExisting);
                }
            }, 0L);
        }
    }

    /**
     * Queued on the backgroundCheck serial, so the upgrade check does not overlap the package or
     * login checks.
     */
    @Override
    final void checkRequireUpgrade() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "backgroundCheck") {
            public void execute() {
                try {
                    FolderListActivity_.super.checkRequireUpgrade();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Immediate on the main thread and posted from other threads, so background tasks can call it
     * directly.
     */
    @Override
    protected final void showProgressMessage(final int messageResId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(messageResId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.showProgressMessage(messageResId);
                }
            }, 0L);
        }
    }

    /**
     * Toasts are shown only on the main thread; a call from a background thread is posted with no
     * delay.
     */
    @Override
    protected final void showInfoToast(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showInfoToast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.showInfoToast(message);
                }
            }, 0L);
        }
    }

    @Override
    protected final void showToastError(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.showToastError(message);
                }
            }, 0L);
        }
    }

    @Override
    protected final void showToastSuccess(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastSuccess(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.showToastSuccess(message);
                }
            }, 0L);
        }
    }

    /**
     * Same main-thread check, so a background caller's update reaches the action bar only through
     * a posted task.
     */
    @Override
    final void notifyUI_actionbar_unreadcount_changed() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUI_actionbar_unreadcount_changed();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.notifyUI_actionbar_unreadcount_changed();
                }
            }, 0L);
        }
    }

    @Override
    protected final void flushLogs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.flushLogs();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Immediate on the main thread, posted from elsewhere, so content views are touched only on
     * the main thread.
     */
    @Override
    final void notifyUI_contentDataChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUI_contentDataChanged();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.notifyUI_contentDataChanged();
                }
            }, 0L);
        }
    }

    /**
     * On the main thread the list is applied at once; from a background thread it is posted, so
     * list changes reach the views only on the main thread. The refresh flag is passed through
     * unchanged.
     */
    @Override
    final void setFolders(final ArrayList folderList, final boolean refresh) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setFolders(folderList, refresh);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.setFolders(folderList, refresh);
                }
            }, 0L);
        }
    }

    /**
     * Same rule as setFolders: removal is applied on the main thread, and a background caller's
     * request is posted.
     */
    @Override
    final void removeFolders(final ArrayList folderList) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.removeFolders(folderList);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.removeFolders(folderList);
                }
            }, 0L);
        }
    }

    @Override
    final void notifyUI_mediaFilter_changed() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUI_mediaFilter_changed();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.notifyUI_mediaFilter_changed();
                }
            }, 0L);
        }
    }

    /**
     * Plain map lookup, so the result is null for any class never stored with putBean.
     */
    @Override
    public Object getBean(Class beanClass) {
        return beans.get(beanClass);
    }

    /**
     * Enters action mode at once when called on the main thread, otherwise posts the call.
     */
    @Override
    final void enterActionMode() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enterActionMode();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.enterActionMode();
                }
            }, 0L);
        }
    }

    /**
     * Main-thread check as above; a background caller's status change is posted, not run in place.
     */
    @Override
    final void notifyUI_contentStatusChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyUI_contentStatusChanged();
        } else {
            UiThreadExecutor.runTask("",
                    new Runnable() {
                        public void run() {
                            FolderListActivity_.super.notifyUI_contentStatusChanged();
                        }
                    }, 0L);
        }
    }

    /**
     * Runs the token exchange on a background thread with no serial. Failures go to the default
     * uncaught-exception handler.
     */
    @Override
    protected final void getAccessTokenAndSave(final String verifier) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.getAccessTokenAndSave(verifier);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface; here it is plain
     * findViewById on the activity.
     */
    @Override
    public View internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Always posted, even from the main thread, so the title updates after the current caller
     * returns.
     */
    @Override
    final void updateActionModeTitle() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.updateActionModeTitle();
            }
        }, 0L);
    }

    /**
     * Called before a configuration change destroys this instance. The object returned is what
     * initialize reads back through getLastCustomNonConfigurationInstance, so the five fields
     * copied here must match the five copied there.
     */
    @Override
    public SavedState onRetainCustomNonConfigurationInstance() {
        SavedState stateToSave = new SavedState();
        stateToSave.superState = super.onRetainCustomNonConfigurationInstance();
        stateToSave.mediaType = mediaType;
        stateToSave.showingVisible = showingVisible;
        stateToSave.selectedPositions = selectedPositions;
        stateToSave.folders = folders;
        stateToSave.invisibleChecked = invisibleChecked;
        return stateToSave;
    }

    /**
     * Posted with a 1000 ms delay, so the event is handled on the main thread at least one second
     * after it arrives.
     */
    @Override
    protected final void handleHideTypeEvent(final HM.FolderEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.handleHideTypeEvent(event);
            }
        }, 1000L);
    }

    /**
     * The copy back from the sdcard runs on a background thread with no serial.
     */
    @Override
    final void recoverHiddenFilesFromSdcardToInternalSdcard(final Folder folder) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.recoverHiddenFilesFromSdcardToInternalSdcard(folder);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * The base method sees every result first; only request codes 2123 and 601 are dispatched
     * here, and any other code is left to the base.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2123: {
                // A missing result bundle is treated as empty
                Bundle bundleExtras;
                if (data != null && data.getExtras() != null) {
                    bundleExtras = data.getExtras();
                } else {
                    bundleExtras = new Bundle();
                }
                // With an empty bundle both getString calls return null, so onTumblrAuthResult
                // receives the result code and two nulls.
                onTumblrAuthResult(resultCode, bundleExtras.getString("oauth_token"), bundleExtras.getString("oauth_verifier"));
                break;
            }

            // The raw Intent, which may be null, is passed unchanged to onSdcardPermissionResult.
            case 601:
                onSdcardPermissionResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, and it is restored after
        // super.onCreate. Registrations made during initialize and the base onCreate therefore
        // land on this activity's notifier and not on another one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content frame is passed only so that the inflated root gets layout params suited to
        // it; with attachToRoot false it is not added yet.
        ViewGroup contentView = (ViewGroup) internalFindViewById(android.R.id.content);
        binding = DataBindingUtil
                .inflate(LayoutInflater.from(this), R.layout.folder_list, contentView, false);
        // This overload fires notifyViewChanged, which leads to onViewChanged and configureViews,
        // so views are configured only after initialize and the base onCreate have both run.
        this.setContentView(binding.getRoot(), binding.getRoot().getLayoutParams());
    }

    /**
     * The menu is inflated before the base method is called, so its items already exist when the
     * base method runs; the base method's return value decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.folder_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The binding is released before the base teardown. This needs onCreate to have set the
     * binding.
     */
    @Override
    public void onDestroy() {
        binding.unbind();
        super.onDestroy();
    }

    /**
     * Each known item id calls one handler and returns true to mark the event as consumed. Any
     * other id falls through to the base method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.debug_lock) {
            enableDebugLock();
            return true;
        }
        if (action == R.id.debug_unlock) {
            disableDebugLock();
            return true;
        }
        if (action == R.id.debug_adv) {
            enableDebugVerbose();
            return true;
        }
        if (action == R.id.debug_lic) {
            disableDebugVerbose();
            return true;
        }
        if (action == R.id.other_tools) {
            showToolsList();
            return true;
        }
        if (action == R.id.test) {
            menuTest1();
            return true;
        }
        if (action == R.id.test2) {
            menuTest2();
            return true;
        }
        if (action == R.id.license) {
            menuLicense();
            return true;
        }
        if (action == R.id.style) {
            menuStyle();
            return true;
        }
        if (action == R.id.help) {
            menuHelp();
            return true;
        }
        if (action == R.id.settings) {
            menuSettings();
            return true;
        }
        if (action == R.id.quit) {
            menuQuit();
            return true;
        }
        if (action == R.id.media_filter) {
            onMediaFilterClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys written here are the ones restoreState reads, so renaming one side would make that
     * value silently fall back to its default.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mLeaveTime", lockElapsedMillis);
        outState.putBoolean("mIsUIVisible", started);
        outState.putBoolean("sLoggedIn", loggedIn);
        outState.putInt("mUnread", lastUnreadCount);
    }

    /**
     * Runs when setContentView fires the notifier. A lookup returns null if the layout lacks the
     * id, and noItemsView is checked before its listener is attached.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        rootContainer = (ViewGroup) hasViews.internalFindViewById(R.id.v_app_container);
        contentContainer = (ViewGroup) hasViews.internalFindViewById(R.id.v_content_container);
        statusBarSpace = hasViews.internalFindViewById(R.id.statusBar_space);
        folderRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.v_recycler_view);
        stateContainer = (FrameLayout) hasViews.internalFindViewById(R.id.v_content_wrapper);
        loadingView = hasViews.internalFindViewById(R.id.v_loading);
        noItemsView = hasViews.internalFindViewById(R.id.v_no_items);
        tumblrProgressView = hasViews.internalFindViewById(R.id.v_progress);
        titleView = (TextView) hasViews.internalFindViewById(R.id.v_no_items_txt);
        toolbar = (MaterialToolbar) hasViews.internalFindViewById(R.id.v_toolbar);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.v_tabs);
        unreadBadge = hasViews.internalFindViewById(R.id.v_nav_unread);
        if (noItemsView != null) {
            noItemsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Tapping the empty-state view triggers a refresh.
                    FolderListActivity_.this.menuRefresh();
                }
            });
        }
        ((RecyclerContentBinding) binding).setViewModel(createLockScreenHelper());
        configureViews();
    }

    /**
     * The rename runs on a background thread with no serial, so it is not ordered with the hide or
     * unhide tasks.
     */
    @Override
    final void renameFolder(final Folder folder, final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.renameFolder(folder, name);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Stores the bean under its class, replacing any earlier bean for that class.
     */
    @Override
    public void putBean(Class clazz, Object object) {
        beans.put(clazz, object);
    }

    /**
     * The extras are read again after the base method stores the new intent; keys missing from the
     * new intent keep their old values.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        readIntentExtras();
    }

    /**
     * Posted to the main thread with no delay, even when called from it.
     */
    @Override
    protected void hideBannerAds() {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.hideBannerAds();
                    }
                }, 0L);
    }

    /**
     * Hiding runs on a background thread; with no serial key, two hide requests can run at the
     * same time.
     */
    @Override
    final void hideFolders(final ArrayList folderList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FolderListActivity_.super.hideFolders(folderList);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Always posted, so fake mode starts after the current caller returns.
     */
    @Override
    final void enterFakeMode() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FolderListActivity_.super.enterFakeMode();
            }
        }, 0L);
    }

    /**
     * Mirrors showTumblrProgress: immediate on the main thread, posted from any other thread.
     */
    @Override
    protected final void hideTumblrProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideTumblrProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    FolderListActivity_.super.hideTumblrProgress();
                }
            }, 0L);
        }
    }

    /**
     * Posted to the main thread even from the main thread.
     */
    @Override
    final void showPicasaSyncAlert() {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.showPicasaSyncAlert();
                    }
                }, 0L);
    }

    /**
     * Posted with no delay, so the success message runs on the main thread after the caller
     * returns.
     */
    @Override
    public final void showSuccess(final String message) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    public void run() {
                        FolderListActivity_.super.showSuccess(message);
                    }
                }, 0L);
    }

    // State carried across configuration changes
    private static class SavedState {
        /**
         * Copied back into mediaType by initialize after a configuration change.
         */
        public int mediaType;
        /**
         * Holds whatever the base onRetainCustomNonConfigurationInstance returned.
         */
        public Object superState;
        public boolean showingVisible;
        /**
         * Shared by reference with the destroyed instance, not copied, as is the folders list
         * below.
         */
        public ArrayList selectedPositions;
        public ArrayList folders;
        public boolean invisibleChecked;
    }
}

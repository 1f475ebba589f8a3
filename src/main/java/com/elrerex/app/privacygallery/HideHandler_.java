/*
 * Wraps the hide-progress screen with setup, view binding and thread dispatch around its base
 * class. onCreate makes this object's view-change notifier current and fills in preferences,
 * helper objects, retained file lists and saved fields. It then calls retryHide, runs the base
 * onCreate and sets the layout, whose inflation calls onViewChanged to bind the widgets.
 * Overridden hooks either run the base method on a background executor (flushLogs,
 * handleHideIntent, hideFilesNow) or move it onto the main thread, so worker code can call UI
 * hooks directly. mediaFiles and nonExistingFiles survive configuration changes through
 * RetainedState, while lockElapsedMillis and started go through the saved-instance Bundle.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerex.app.privacygallery.hide.HM;

import app.ads.InterstitialAdBean;
import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HideHandler_ extends HideHandler implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Receives the listener registered during initInjections and tells it, on each setContentView,
     * that views can now be looked up.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one object per class key; a later put for the same class
     * replaces the earlier object.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Runs from onCreate before the base onCreate, so every field set here is ready when the base
     * class's creation logic runs. retryHide is called last, after the lists, helpers and saved
     * fields are in place.
     */
    private void initInjections(Bundle bundle) {
        this.appPrefs = new AppPrefs(this);
        // hideFlagPref gets its own AppPrefs instance rather than sharing appPrefs.
        this.hideFlagPref = new AppPrefs(this);
        // Registers on whichever notifier is current; onCreate has made that this object's own
        // notifier, so later setContentView calls reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restore the file lists kept across a configuration change
        RetainedState retainedState = (RetainedState) super.getLastCustomNonConfigurationInstance();
        // Null on a fresh start, in which case the lists keep whatever the base class gives them.
        // Otherwise the new instance takes over the very list objects the previous instance held.
        if (retainedState != null) {
            this.mediaFiles = retainedState.firstList;
            this.nonExistingFiles = retainedState.secondList;
        }
        this.fileManager = AppInfoProvider.create(this, null);
        this.tipHelper = StickyBeanWrapper.create(this, null);
        this.sessionStore = UiProgressController.create(this, null);
        this.adHelper = InterstitialAdBean.createWithTag(this, null);
        restoreState(bundle);
        retryHide();
    }

    private void restoreState(Bundle bundle) {
        // A null bundle means a fresh start, so both fields keep their defaults. When the bundle
        // lacks a key, getLong yields 0 and getBoolean false. The keys must match those written in
        // onSaveInstanceState.
        if (bundle == null) {
            return;
        }
        this.lockElapsedMillis = bundle.getLong("mLeaveTime");
        this.started = bundle.getBoolean("mIsUIVisible");
    }

    @Override
    void setFolderPath(final String hideToName) {
        // runTask always posts to the main thread's queue, even when the caller is already on it,
        // so the base method runs later rather than inside this call. The hooks that check the
        // current thread instead call through directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.setFolderPath(hideToName);
            }
        }, 0L);
    }

    @Override
    public RetainedState onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.superState = super.onRetainCustomNonConfigurationInstance();
        retainedState.firstList = this.mediaFiles;
        retainedState.secondList = this.nonExistingFiles;
        return retainedState;
    }

    @Override
    protected void showHideSuccess(final String hideToName) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.showHideSuccess(hideToName);
            }
        }, 0L);
    }

    @Override
    protected void showToastSuccess(final String message) {
        // Calls the base directly when already on the main thread, so the toast is shown before
        // this method returns; from any other thread the call is posted and runs later.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HideHandler_.super.showToastSuccess(message);
                }
            }, 0L);
        } else {
            super.showToastSuccess(message);
        }
    }

    @Override
    protected void flushLogs() {
        // The base method runs on a background executor thread and this call returns at once. Any
        // Throwable is handed to the default uncaught-exception handler, so a failure behaves like
        // a crash instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HideHandler_.super.flushLogs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showProgressMessage(final int messageResId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HideHandler_.super.showProgressMessage(messageResId);
                }
            }, 0L);
        } else {
            super.showProgressMessage(messageResId);
        }
    }

    @Override
    public Object getBean(Class beanClass) {
        return this.beans_.get(beanClass);
    }

    @Override
    void onHideFinished() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.onHideFinished();
            }
        }, 0L);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    void handleHideIntent() {
        // Same background pattern as flushLogs: the caller is not blocked and a failure reaches
        // the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HideHandler_.super.handleHideIntent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void hideFilesNow(final ArrayList mediaFiles, final ArrayList nonExistingFiles) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HideHandler_.super.hideFilesNow(mediaFiles, nonExistingFiles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showConfirmHideDialog() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HideHandler_.super.showConfirmHideDialog();
                }
            }, 0L);
        } else {
            super.showConfirmHideDialog();
        }
    }

    @Override
    public void putBean(Class beanClass, Object bean) {
        this.beans_.put(beanClass, bean);
    }

    @Override
    void showHideResult(final String errorMsg, final int successCount, final ArrayList nonExistingFiles) {
        // Posted even from the main thread, so the result appears only after the worker that
        // reports it has moved on.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.showHideResult(errorMsg, successCount, nonExistingFiles);
            }
        }, 0L);
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String errMsg) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HideHandler_.super.showMicroSdcardPermissionDialog(errMsg);
                }
            }, 0L);
        } else {
            super.showMicroSdcardPermissionDialog(errMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 601 is routed to onSdcardPermissionResult. super always sees every result
        // first.
        if (requestCode == 601) {
            onSdcardPermissionResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this object's notifier current for the injection step and returns
        // the one it replaced, which is put back after the base onCreate so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initInjections(savedInstanceState);
        // The base onCreate runs after injection, so it can already use the preferences, helpers
        // and restored state.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires the notifier, which calls onViewChanged; the widget fields
        // are only assigned from this point on.
        setContentView(R.layout.hide_handler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written after the base has saved its own state, under the same keys that restoreState
        // reads.
        super.onSaveInstanceState(outState);
        outState.putLong("mLeaveTime", this.lockElapsedMillis);
        outState.putBoolean("mIsUIVisible", this.started);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById gives null when the layout has no view with an id, so any of these
        // fields can end up null. Each cast fails if an id belongs to a different widget type.
        this.naviHomeButton = (Button) hasViews.internalFindViewById(R.id.v_navi_to_home);
        this.closeButton = (Button) hasViews.internalFindViewById(R.id.v_close);
        this.progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.v_progress);
        this.contentView = hasViews.internalFindViewById(R.id.v_progress_done);
        this.pathText = (TextView) hasViews.internalFindViewById(R.id.v_progress_title);
        this.nameText = (TextView) hasViews.internalFindViewById(R.id.v_folder_name);
        // Runs only after all six view fields are assigned, so it can use any of them.
        setupNaviButtons();
    }

    /**
     * Carries state across a configuration change: firstList holds mediaFiles, secondList holds
     * nonExistingFiles and superState holds the base class's own retained object.
     */
    private static class RetainedState {
        public ArrayList firstList;
        public Object superState;
        public ArrayList secondList;
    }

    @Override
    protected void showToastError(final String message) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HideHandler_.super.showToastError(message);
                }
            }, 0L);
        } else {
            super.showToastError(message);
        }
    }

    @Override
    void showCopyBeforeHideWarning(final ArrayList mediaFiles, final ArrayList nonExistingFiles) {
        // Posted rather than called directly, like showHideResult, even when the caller is already
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.showCopyBeforeHideWarning(mediaFiles, nonExistingFiles);
            }
        }, 0L);
    }

    @Override
    protected void handleHideTypeEvent(final HM.FolderEvent hideRequestEvent) {
        // Runs on the UI thread after a one second delay
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HideHandler_.super.handleHideTypeEvent(hideRequestEvent);
            }
        }, 1000L);
    }
}

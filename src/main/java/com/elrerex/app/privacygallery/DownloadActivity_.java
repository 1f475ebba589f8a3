/*
 * Subclass of DownloadActivity that hooks it into AndroidAnnotations. It creates the preferences
 * and helper beans, restores saved and retained state, binds layout views and click handlers, and
 * moves selected methods onto worker or main threads. onCreate runs init_ before super.onCreate,
 * then setContentView fires the view-change notifier, which calls onViewChanged and finally
 * afterViews. Loading, refreshing, downloading and runBackgroundTask run on BackgroundExecutor,
 * while the message, status, progress and button methods are sent to the main thread, so
 * background work can call them directly. The files list survives configuration changes through
 * RetainedState, and four scalar fields survive process recreation through the saved Bundle.
 */
package com.elrerex.app.privacygallery;

import app.core.AppPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.privacygallery.gdrive.DriveHelper;
import com.elrerex.app.privacygallery.gdrive.DriveFile;
import com.elrerex.app.privacygallery.util.ProgressBean_;
import com.elrerex.app.privacygallery.util.ActivityBinder;
import com.elrerex.app.privacygallery.util.ContentBinder;
import com.github.jorgecastilloprz.FABProgressCircle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadActivity_
        extends DownloadActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. onCreate installs it as the current one while init_
     * registers listeners, and the setContentView overloads fire it to bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry for BeanHolder, keyed by class. getBean returns null for a class never put,
     * and a second put for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Runs before super.onCreate, so the beans, retained files and restored fields are already set
     * when the superclass's onCreate runs. It reads the retained object through
     * super.getLastCustomNonConfigurationInstance because this class's own override returns only
     * the unwrapped extra, not the RetainedState that holds files.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs(this);
        downloadPrefs = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        RetainedState retainedState = ((RetainedState) super.getLastCustomNonConfigurationInstance());
        // Null on a fresh start, in which case files keeps whatever value the superclass gives it.
        if (retainedState != null) {
            files = retainedState.files;
        }
        activityBinder = ActivityBinder.getInstance_(this, null);
        contentBinder = ContentBinder.getInstance_(this, null);
        progressBean = ProgressBean_.getInstance_(this, null);
        driveHelper = DriveHelper.getInstance_(this, null);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState_) {
        // A null bundle means no earlier instance was saved, so the four fields keep their
        // defaults. Keys must match those written in onSaveInstanceState, and getString yields
        // null for a missing key.
        if (savedInstanceState_ == null) {
            return ;
        }
        leaveTime = savedInstanceState_.getLong("mLeaveTime");
        isUiVisible = savedInstanceState_.getBoolean("mIsUIVisible");
        selectedFolderName = savedInstanceState_.getString("mSelectedFolderName");
        selectedFolderGdid = savedInstanceState_.getString("mSelectedFolderGDID");
    }

    @Override
    protected void loadInBackground(final boolean updateUi) {
        // Runs the superclass work on a BackgroundExecutor thread with no delay and no serial key,
        // so calls may overlap. Any Throwable is passed to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        DownloadActivity_.super.loadInBackground(updateUi);
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    public RetainedState onRetainCustomNonConfigurationInstance() {
        // Wraps whatever the superclass retains in extra and stores files beside it, so both
        // survive a configuration change. init_ reads files back, and
        // getLastCustomNonConfigurationInstance hands extra to callers.
        RetainedState currentResult = new RetainedState();
        currentResult.extra = super.onRetainCustomNonConfigurationInstance();
        currentResult.files = files;
        return currentResult;
    }

    @Override
    protected void showMessage(final String msg) {
        // Runs at once when already on the main thread, otherwise posts to it through
        // UiThreadExecutor. showMessageRes, showError, showStatus, showProgressText and updateUi
        // use the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessage(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.showMessage(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showMessageRes(final int resMsg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessageRes(resMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.showMessageRes(resMsg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showError(final String errorMsg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(errorMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.showError(errorMsg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showStatus(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showStatus(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.showStatus(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressText(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressText(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.showProgressText(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void refreshInBackground() {
        // Same background wrapping as loadInBackground, including the hand-off of any Throwable to
        // the default handler.
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        DownloadActivity_.super.refreshInBackground();
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    void download() {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("download", 0L, "") {
                @Override
                public void execute() {
                    try {
                        DownloadActivity_.super.download();
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    void runBackgroundTask() {
        BackgroundExecutor.execute(
            new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        DownloadActivity_.super.runBackgroundTask();
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override
    void updateUi() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUi();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    DownloadActivity_.super.updateUi();
                }
            }, 0L);
        }
    }

    @Override
    void setButtonsEnabled(final boolean enabled) {
        // There is no main-thread check here: the call is always handed to UiThreadExecutor, even
        // when the caller is already on the main thread. setFolderName, showCompleted and
        // hideProgress work the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadActivity_.super.setButtonsEnabled(enabled);
            }
        }, 0L);
    }

    @Override
    void setFolderName(final String folderName) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadActivity_.super.setFolderName(folderName);
            }
        }, 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for beanClass.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Unwraps the RetainedState built in onRetainCustomNonConfigurationInstance, so callers
        // see only the superclass's extra object, or null when nothing was retained.
        RetainedState retainedState = RetainedState.class .cast(super.getLastCustomNonConfigurationInstance());
        if (retainedState == null) {
            return null;
        }
        return retainedState.extra;
    }

    @Override
    void showCompleted() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadActivity_.super.showCompleted();
            }
        }, 0L);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DownloadActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    void ensureUiThread() {
        // Throws when not on the main thread, before the superclass check runs.
        BackgroundExecutor.checkUiThread();
        super.ensureUiThread();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 601 is dispatched, to handleActivityResult; other codes are left to
        // the superclass call above.
        switch (requestCode) {
            case 601:
                handleActivityResult(resultCode, data);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the listener registration in init_ land on
        // it. The previous notifier is put back before setContentView, which then fires
        // onViewChanged and so afterViews, after super.onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_download);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read in restoreState.
        outState.putLong("mLeaveTime", leaveTime);
        outState.putBoolean("mIsUIVisible", isUiVisible);
        outState.putString("mSelectedFolderName", selectedFolderName);
        outState.putString("mSelectedFolderGDID", selectedFolderGdid);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each view by id; a missing id leaves its field null.
        titleView = hasViews.internalFindViewById(R.id.d_title);
        subtitleView = hasViews.internalFindViewById(R.id.d_subtitle);
        messageView = hasViews.internalFindViewById(R.id.message);
        folderNameView = hasViews.internalFindViewById(R.id.folder_name);
        percentView = hasViews.internalFindViewById(R.id.d_percent);
        sizeView = hasViews.internalFindViewById(R.id.d_size);
        fab = hasViews.internalFindViewById(R.id.fab);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        stopButton = hasViews.internalFindViewById(R.id.stop_BT);
        resumeView = ((View) hasViews.internalFindViewById(R.id.restart_BT));
        closeButton = ((View) hasViews.internalFindViewById(R.id.close_BT));
        fabProgress = ((FABProgressCircle) hasViews.internalFindViewById(R.id.fabProgressCircle));
        // The cancel button is used only for its click listener and is not kept in a field.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel_BT);
        // Listeners are attached only to views found in the layout, so a layout lacking one of
        // these ids just leaves that action unbound. resumeView gets no click listener here.
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFabClick();
                }
            });
        }
        if (stopButton!= null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStopClick();
                }
            });
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClick();
                }
            });
        }
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseClick();
                }
            });
        }
        // Called last, once every view field and listener is in place.
        afterViews();
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload fires the notifier, so views are rebound whenever the
        // content is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Holder passed across configuration changes. extra carries the superclass's retained object
     * and files carries the loaded Drive file list.
     */
    private static class RetainedState {

        public Object extra;
        public List<DriveFile> files;

    }

}

/*
 * Subclass of GifViewerActivity that fills in its fields, binds its views and decides which thread
 * runs several of its calls. onCreate installs its own view-change notifier, runs init_
 * (presenter, singletons, file path from the launch extras, saved state, setupViews), calls
 * super.onCreate, puts the previous notifier back, and then sets the layout. Setting content fires
 * notifyViewChanged, which reaches onViewChanged, where toolbar and gifView are looked up and
 * listeners attached. Message, progress and error calls are moved onto the main thread through
 * handler_, while setLoading and finishInBackground run on BackgroundExecutor.
 */
package com.elrerex.app.privacygallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.settings.SettingsManager;
import com.elrerex.tool.helper.ActivityHelper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.droidsonroids.gif.GifImageView;

public final class GifViewerActivity_
    extends GifViewerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during init_ and tells them once content is set; it belongs to
     * this instance, so other activities' views are not involved.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the setContentView overrides below notify onViewChangedNotifier_ directly.
        setContentView(R.layout.gif_viewer);
    }

    private void init_(Bundle savedInstanceState) {
        presenter = new ActivityPresenter(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        helper = ActivityHelper.getInstance(this);
        settingsManager = SettingsManager.getInstance((Context) this);
        loadFilePath();
        // Runs after loadFilePath, so on recreation the saved "mFilePath" replaces the value read
        // from the "filePath" extra.
        restoreState(savedInstanceState);
        setupViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three setContentView variants notifies after the content exists, so
        // findViewById in onViewChanged can find the views.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Before API 5 the back key is not routed to onBackPressed
                if ((SdkVersionHelper.getSdkInt() < 5)&&(event.getRepeatCount() == 0)) {
                    this.onBackPressed();
                }
                break;
            default:

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null if the layout lacks these ids; setupListeners is called either way.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.v_toolbar));
        gifView = ((GifImageView) hasViews.findViewById(R.id.v_gif));
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The superclass gets the first chance; only unhandled items reach the switch, where the
        // toolbar home item calls goBack and anything else returns false.
        if (super.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.goBack();
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    private void loadFilePath() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Without extras or the key, filePath keeps its current value, including any value
            // already set.
            if (extras_.containsKey("filePath")) {
                this.filePath = extras_.getString("filePath");
            }
        }
    }

    /**
     * Replacing the intent reloads the file path from the new extras.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadFilePath();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys differ from the launch extra key "filePath"; restoreState reads these same
        // three keys back.
        outState.putLong("mLeaveTime", leaveTime);
        outState.putBoolean("mIsVisible", isVisible);
        outState.putString("mFilePath", filePath);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            leaveTime = savedInstanceState.getLong("mLeaveTime");
            isVisible = savedInstanceState.getBoolean("mIsVisible");
            filePath = savedInstanceState.getString("mFilePath");
        }
    }

    @Override
    public void showMessage(final String msg) {
        // On the main thread the call runs at once; from another thread it is posted and runs
        // later, so the caller returns before the message appears.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessage(msg);
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    GifViewerActivity_.super.showMessage(msg);
                }

            });
        }
    }

    @Override
    public void showMessageResId(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessageResId(resId);
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    GifViewerActivity_.super.showMessageResId(resId);
                }

            });
        }
    }

    @Override
    public void showMessageText(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMessageText(msg);
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    GifViewerActivity_.super.showMessageText(msg);
                }

            });
        }
    }

    @Override
    public void showSnackbar(final CharSequence message, final long duration, final View.OnClickListener listener) {
        // Always posted, even from the main thread, so the snackbar appears only after the current
        // main-thread work finishes.
        handler_.post(new Runnable() {

            public void run() {
                GifViewerActivity_.super.showSnackbar(message, duration, listener);
            }

        });
    }

    @Override
    public void hideProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgress();
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    GifViewerActivity_.super.hideProgress();
                }

            });
        }
    }

    @Override
    public void showError(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(msg);
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    GifViewerActivity_.super.showError(msg);
                }

            });
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Runs the superclass setLoading on a background thread with no id, delay or serial key,
        // so calls are not ordered relative to each other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    GifViewerActivity_.super.setLoading(loading);
                } catch (Throwable e) {
                    // A throw inside the task goes to the default uncaught-exception handler
                    // rather than being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishInBackground() {
        // The superclass finishInBackground runs off the main thread under the same executor rules
        // and error handling as setLoading.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    GifViewerActivity_.super.finishInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}

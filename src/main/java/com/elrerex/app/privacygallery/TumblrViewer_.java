/*
 * Provides the working Activity for TumblrViewerBase. In onCreate it builds the preferences and
 * helper objects, reads the "item" extra, restores two saved fields, and then calls
 * configureVariables, all before the base onCreate runs. Setting the content view fires the
 * view-changed notifier, which binds the view fields and calls loadImage. Several display methods
 * are sent to the main thread when called elsewhere, and flushLogs always runs on a background
 * executor.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.privacygallery.model.TumblrItem;

import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TumblrViewer_
    extends TumblrViewerBase
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the view-changed callback from each setContentView overload, so views are bound
     * again whenever the content view is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Runs before super.onCreate so the base class already has its helpers, its item and its
     * restored state.
     */
    private void init_(Bundle savedInstanceState) {
        appPrefs = new AppPrefs(this);
        // Registers with the notifier that is current at this point, which onCreate has just set
        // to this activity's own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        fileManager = AppInfoProvider.create(this, null);
        tipHelper = StickyBeanWrapper.create(this, null);
        sessionStore = UiProgressController.create(this, null);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        configureVariables();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "item" key, item keeps its previous value; setIntent relies on this
        // when it injects extras again.
        if (extras_!= null) {
            if (extras_.containsKey("item")) {
                item = ((TumblrItem) extras_.getSerializable("item"));
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Uses the same keys as onSaveInstanceState; a missing key reads as 0 or false under
        // Bundle's defaults.
        lockElapsedMillis = savedInstanceState.getLong("mLeaveTime");
        started = savedInstanceState.getBoolean("mIsUIVisible");
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String path) {
        // Calls on the main thread run at once; calls from other threads are posted to the UI
        // thread with no delay. The same pattern is used in each of the four display methods.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMicroSdcardPermissionDialog(path);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TumblrViewer_.super.showMicroSdcardPermissionDialog(path);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressMessage(final int msgId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(msgId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TumblrViewer_.super.showProgressMessage(msgId);
                }
            }, 0L);
        }
    }

    @Override
    protected void showToastError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastError(error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TumblrViewer_.super.showToastError(error);
                }
            }, 0L);
        }
    }

    @Override
    protected void showToastSuccess(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastSuccess(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TumblrViewer_.super.showToastSuccess(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void flushLogs() {
        // Always queued on the background executor, even when called from a background thread; any
        // Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TumblrViewer_.super.flushLogs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Looks beans up by class in beans_; a class never passed to putBean gives null.
     */
    @Override
    public Object getBean(Class beanClass) {
        return beans_.get(beanClass);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 601 is routed, to the SD card permission handler; other results only
        // reach the base class.
        switch (requestCode) {
            case 601:
                onSdcardPermissionResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is made current during init and the base onCreate, then the earlier one
        // is put back. The setContentView call after that still triggers binding through the
        // notifier kept in onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.tumblr_viewer);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("mLeaveTime", lockElapsedMillis);
        savedInstanceState.putBoolean("mIsUIVisible", started);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound from the laid-out views, and the image load starts only after all of
        // them are set.
        imageView = hasViews.internalFindViewById(R.id.v_photo);
        headerView = hasViews.internalFindViewById(R.id.v_bg);
        sourceContainer = hasViews.internalFindViewById(R.id.tb_divider);
        blogContainer = hasViews.internalFindViewById(R.id.tb_details);
        sourceTitleView = hasViews.internalFindViewById(R.id.tb_source);
        blogNameView = hasViews.internalFindViewById(R.id.tb_blogname);
        rootView = hasViews.internalFindViewById(R.id.v_app_container);
        loadImage();
    }

    @Override
    public void putBean(Class beanClass, Object bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void setIntent(Intent intent) {
        // Injecting extras again lets a newly set intent replace item, as long as that intent
        // carries an "item" extra.
        super.setIntent(intent);
        injectExtras_();
    }

}

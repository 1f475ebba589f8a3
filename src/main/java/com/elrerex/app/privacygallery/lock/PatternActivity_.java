/*
 * Subclass of PatternActivity that does the setup its base relies on. It creates the preferences
 * and helper objects, reads the request code from the launching intent and restores saved lock
 * state. It also binds the fingerprint icon wrapper once a content view is set. onCreate runs this
 * setup before the base onCreate, with its own view-change notifier installed, so a setContentView
 * call during the base onCreate reaches onViewChanged. Biometric callbacks are always posted to
 * the UI thread. The show methods run directly on the main thread and are posted from other
 * threads, and flushLogs runs on a background executor.
 */
package com.elrerex.app.privacygallery.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrerex.app.privacygallery.R;

import app.core.AppPrefs;
import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;

import auth.AuthHelper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PatternActivity_
    extends PatternActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload. It reaches listeners registered through the static
     * registerOnViewChangedListener while it is the installed notifier, which is why onCreate
     * swaps it in around init_.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their Class for getBean and putBean. A later putBean for the same class
     * replaces the earlier one, and an unknown class yields null.
     */
    private final Map beanMap = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Runs before the base onCreate, so preferences, helpers, requestCode and restored fields are
     * already set when base code uses them. The listener registration lands on
     * viewChangedNotifier_ because onCreate installed it first.
     */
    private void init_(Bundle savedInstanceState) {
        this.appPrefs = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        fileManager = AppInfoProvider.create(this,null);
        tipHelper = StickyBeanWrapper.create(this,null);
        sessionStore = UiProgressController.create(this,null);
        authHelper = AuthHelper.create(this,null);
        readRequestCodeFromIntent();
        restoreState(savedInstanceState);
        configVars();
    }

    private void readRequestCodeFromIntent() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "requestCode" key, requestCode keeps its current value. This also
        // applies when setIntent re-reads a replacement intent.
        if (extras_ != null) {
            if (extras_.containsKey("requestCode")) {
                requestCode = extras_.getInt("requestCode");
            }
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so lockElapsedMillis and started keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        // Keys must match those written in onSaveInstanceState. A missing key yields 0 and false.
        lockElapsedMillis = savedInstanceState.getLong("mLeaveTime");
        started = savedInstanceState.getBoolean("mIsUIVisible");
    }

    @Override
    public void onBiometricDialogClosed() {
        // Posted with zero delay even when already on the main thread, so the base handler runs
        // after the current callback returns rather than inside it.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PatternActivity_.super.onBiometricDialogClosed();
            }

        }
        , 0L);
    }

    @Override
    public void onBiometricError(final int errorCode, final CharSequence errString) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PatternActivity_.super.onBiometricError(errorCode, errString);
            }

        }
        , 0L);
    }

    @Override
    public void onBiometricSucceeded() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PatternActivity_.super.onBiometricSucceeded();
            }

        }
        , 0L);
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String sdcardPathToAuthorized) {
        // On the main thread the call goes straight through. From any other thread it is queued to
        // the UI thread, so the caller does not wait for the dialog. The other show methods below
        // follow the same rule.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMicroSdcardPermissionDialog(sdcardPathToAuthorized);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PatternActivity_.super.showMicroSdcardPermissionDialog(sdcardPathToAuthorized);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showProgressMessage(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressMessage(resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PatternActivity_.super.showProgressMessage(resId);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showToastError(final String error) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastError(error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PatternActivity_.super.showToastError(error);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void showToastSuccess(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToastSuccess(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PatternActivity_.super.showToastSuccess(msg);
                }

            }
            , 0L);
        }
    }

    @Override
    protected void flushLogs() {
        // The base flush runs off the UI thread. Any Throwable it throws is handed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    PatternActivity_.super.flushLogs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public Object getBean(Class beanType) {
        return beanMap.get(beanType);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles every result first. Only request code 601 is also routed to
        // onSdcardPermissionResult.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  601 :
                this.onSdcardPermissionResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier for setup and the base onCreate, then puts the
        // previous notifier back so later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the base state under the same keys that restoreState reads back.
        outState.putLong("mLeaveTime", lockElapsedMillis);
        outState.putBoolean("mIsUIVisible", started);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on each notifyViewChanged, so fingerprintButton stays unset until some
        // setContentView overload has run. The cast requires the view with this id to be a
        // FrameLayout.
        fingerprintButton = ((FrameLayout) hasViews.internalFindViewById(R.id.v_fingerprint_icon_wrapper));
    }

    @Override
    public void putBean(Class beanType, Object bean) {
        beanMap.put(beanType, bean);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps requestCode in step with the replacement intent.
        readRequestCodeFromIntent();
    }

}

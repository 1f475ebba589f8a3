/*
 * Concrete browser screen. onCreate swaps in its own view-change notifier, runs init_ so this
 * activity registers with it, and restores the previous notifier after super.onCreate. init_
 * creates the helper beans, reads the url extra, restores saved state and calls setupDefaults, so
 * url and the status bar colour are ready before setContentView fires onViewChanged. onViewChanged
 * binds the container and progress bar and then calls setupWebView. UI helpers hop to the main
 * thread when called from another thread, and flushLogs always runs on a background executor.
 */
package com.elrerex.app.privacygallery.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.privacygallery.R;

import app.core.AppPrefs;

import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowserWebView_ extends BrowserActivityBase
    implements BeanHolder, HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so this
    // swap must come first and be undone after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Must follow init_, because it triggers onViewChanged and therefore the page load.
    setContentView(R.layout.browser_webview);
  }

  private void init_(Bundle savedInstanceState) {
    appPrefs = new AppPrefs(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    fileManager = AppInfoProvider.create(this, null);
    tipHelper = StickyBeanWrapper.create(this, null);
    sessionStore = UiProgressController.create(this, null);
    readIntentExtras();
    restoreActivityState_(savedInstanceState);
    setupDefaults();
  }

  /**
   * Called from init_ and again from setIntent; a missing url key leaves the field unchanged.
   */
  private void readIntentExtras() {
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      return;
    }
    if (bundle.containsKey("url")) {
      this.url = bundle.getString("url");
    }
  }

  private void restoreActivityState_(Bundle activityState) {
    // Null on a fresh start, so both fields keep their defaults.
    if (activityState == null) {
      return;
    }

    // These keys mirror the ones written in onSaveInstanceState.
    this.lockElapsedMillis = activityState.getLong("mLeaveTime");
    this.started = activityState.getBoolean("mIsUIVisible");
  }

  @Override
  protected void showMicroSdcardPermissionDialog(final String title) {
    // On the main thread the parent runs at once; otherwise it is posted to the main thread with
    // no delay and this method returns before it has run.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showMicroSdcardPermissionDialog(title);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          BrowserWebView_.super.showMicroSdcardPermissionDialog(title);
        }
      }, 0);
    }
  }

  @Override
  protected void showProgressMessage(final int msgResId) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showProgressMessage(msgResId);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          BrowserWebView_.super.showProgressMessage(msgResId);
        }
      }, 0);
    }
  }

  @Override
  protected void showToastError(final String msg) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showToastError(msg);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          BrowserWebView_.super.showToastError(msg);
        }
      }, 0);
    }
  }

  @Override
  protected void showToastSuccess(final String msg) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showToastSuccess(msg);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          BrowserWebView_.super.showToastSuccess(msg);
        }
      }, 0);
    }
  }

  @Override
  protected void flushLogs() {
    // Always asynchronous, so callers return before the flush runs, and any throwable is handed to
    // the default uncaught-exception handler instead of ending silently on the worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          BrowserWebView_.super.flushLogs();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Both views must be bound before setupWebView, which adds the WebView to webContainer and
    // drives progressBar.
    webContainer = hasViews.internalFindViewById(R.id.v_app_container);
    progressBar = hasViews.internalFindViewById(R.id.v_progress);
    setupWebView();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies listeners, so setting the content again reruns
    // onViewChanged and setupWebView.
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

  @Override
  public Object getBean(Class beanClass) {
    // Returns null for any class never stored with putBean.
    return beans_.get(beanClass);
  }

  @Override
  public void putBean(Class beanClass, Object bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public View internalFindViewById(int id) {
    return this.findViewById(id);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 601 is handled here; it is routed to onSdcardPermissionResult after the
    // parent has seen the result.
    switch(requestCode) {
      case 601:
        onSdcardPermissionResult(resultCode, data);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putLong("mLeaveTime", this.lockElapsedMillis);
    savedInstanceState.putBoolean("mIsUIVisible", this.started);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Only the url field is refreshed; setupWebView is not rerun, so the page already loaded
    // stays.
    readIntentExtras();
  }
}

/*
 * PIN entry screen built on PatternInputActivity with the pin_lock layout. onCreate swaps in a
 * private view-change notifier and runs init_ to register this activity and create its preferences
 * and helpers. It restores the old notifier after super.onCreate, then sets the layout, which
 * fires onViewChanged to bind the keypad views and call configureViews. init_ reads intent extras,
 * then overlays saved state, then calls configureVars, so that call sees the final mode, fake-mode
 * flag and entered text. onSaveInstanceState writes the same keys restoreActivityState_ reads, and
 * the UI helpers and flushLogs hop threads as needed.
 */
package com.elrerex.app.privacygallery.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrerex.app.privacygallery.R;

import app.core.AppPrefs;

import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;

import helper.LockStore;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumLockActivity_ extends PatternInputActivity
    implements BeanHolder, HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.pin_lock);
  }

  private void init_(Bundle savedInstanceState) {
    // appPrefs and settings get two separate AppPrefs instances built from the same context.
    appPrefs = new AppPrefs(this);
    settings = new AppPrefs(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    fileManager = AppInfoProvider.create(this, null);
    tipHelper = StickyBeanWrapper.create(this, null);
    sessionStore = UiProgressController.create(this, null);
    lockStore = LockStore.create(this, null);
    // Extras are read before saved state is restored, so after a recreation the saved
    // fakeModeEnabled and mode replace the intent values.
    readIntentExtras();
    restoreActivityState_(savedInstanceState);
    // Runs last in init_, before any views exist; work that needs views is left to configureViews.
    configureVars();
  }

  private void readIntentExtras() {
    // With no extras all three fields keep their defaults, and each key is applied only when
    // present.
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      return;
    }
    if (bundle.containsKey("isFakeModeEnabled")) {
      this.fakeModeEnabled = bundle.getBoolean("isFakeModeEnabled");
    }
    if (bundle.containsKey("type")) {
      this.mode = bundle.getString("type");
    }
    if (bundle.containsKey("requestCode")) {
      // requestCode comes only from the intent and is not part of the saved state.
      this.requestCode = bundle.getInt("requestCode");
    }
  }

  private void restoreActivityState_(Bundle activityState) {
    if (activityState == null) {
      return;
    }

    // The Bundle getters return 0, false or null for absent keys; for example, a bundle without
    // password gives savedPassword 0.
    this.lockElapsedMillis = activityState.getLong("mLeaveTime");
    this.started = activityState.getBoolean("mIsUIVisible");
    this.savedPassword = activityState.getInt("password");
    this.savedFakePassword = activityState.getInt("passwordForFakeMode");
    this.fakeModeEnabled = activityState.getBoolean("isFakeModeEnabled");
    this.mode = activityState.getString("type");
    this.inputPassword = activityState.getString("mInput");
    this.hintText = activityState.getString("mMsg");
  }

  @Override
  protected void showMicroSdcardPermissionDialog(final String title) {
    // On the main thread the parent is called directly; from any other thread the call is posted
    // to the main thread and runs after this method returns.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      super.showMicroSdcardPermissionDialog(title);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NumLockActivity_.super.showMicroSdcardPermissionDialog(title);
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
          NumLockActivity_.super.showProgressMessage(msgResId);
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
          NumLockActivity_.super.showToastError(msg);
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
          NumLockActivity_.super.showToastSuccess(msg);
        }
      }, 0);
    }
  }

  @Override
  protected void flushLogs() {
    // Runs asynchronously on a background executor, and any throwable goes to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          NumLockActivity_.super.flushLogs();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The Button and TextView casts throw if the layout gives those ids another view type; the
    // digit, clear, delete and cancel views are assigned without a cast.
    continueButton = (Button) hasViews.internalFindViewById(R.id.v_btn);
    backButton = (Button) hasViews.internalFindViewById(R.id.v_btn_reset);
    digit0Button = hasViews.internalFindViewById(R.id.v_num_0);
    digit1Button = hasViews.internalFindViewById(R.id.v_num_1);
    digit2Button = hasViews.internalFindViewById(R.id.v_num_2);
    digit3Button = hasViews.internalFindViewById(R.id.v_num_3);
    digit4Button = hasViews.internalFindViewById(R.id.v_num_4);
    digit5Button = hasViews.internalFindViewById(R.id.v_num_5);
    digit6Button = hasViews.internalFindViewById(R.id.v_num_6);
    digit7Button = hasViews.internalFindViewById(R.id.v_num_7);
    digit8Button = hasViews.internalFindViewById(R.id.v_num_8);
    digit9Button = hasViews.internalFindViewById(R.id.v_num_9);
    clearButton = hasViews.internalFindViewById(R.id.v_clear);
    deleteButton = hasViews.internalFindViewById(R.id.v_remove);
    cancelButton = hasViews.internalFindViewById(R.id.v_bottom);
    resetPasswordView = hasViews.internalFindViewById(R.id.v_pwd_reset);
    dotsContainer = (ViewGroup) hasViews.internalFindViewById(R.id.v_app_container);
    errorText = (TextView) hasViews.internalFindViewById(R.id.v_msg);
    inputText = (TextView) hasViews.internalFindViewById(R.id.v_num_txt);
    // The reset-password view is optional in the layout, so the click handler is attached only
    // when it is found.
    if (resetPasswordView != null) {
      resetPasswordView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NumLockActivity_.this.v_pwd_reset_clicked();
        }
      });
    }
    // Called after every field is bound, so configureViews can use all of them.
    configureViews();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies listeners, so replacing the content binds the views again, reruns
    // configureViews and attaches a fresh reset click handler.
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
    switch(requestCode) {
      // Only request code 601 is acted on; it is forwarded to onSdcardPermissionResult after the
      // parent handles the result.
      case 601:
        onSdcardPermissionResult(resultCode, data);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putLong("mLeaveTime", this.lockElapsedMillis);
    savedInstanceState.putBoolean("mIsUIVisible", this.started);
    // These keys must match restoreActivityState_; renaming one side without the other drops that
    // value on recreation.
    savedInstanceState.putInt("password", this.savedPassword);
    savedInstanceState.putInt("passwordForFakeMode", this.savedFakePassword);
    savedInstanceState.putBoolean("isFakeModeEnabled", this.fakeModeEnabled);
    savedInstanceState.putString("type", this.mode);
    savedInstanceState.putString("mInput", this.inputPassword);
    savedInstanceState.putString("mMsg", this.hintText);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras, replacing fakeModeEnabled, mode and requestCode when present;
    // configureVars and configureViews are not rerun here.
    readIntentExtras();
  }
}

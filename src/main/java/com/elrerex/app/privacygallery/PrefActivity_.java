package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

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

/**
 * Wires the prefs, beans, toolbar and thread switching around PrefActivity.
 */
public final class PrefActivity_ extends PrefActivity implements BeanHolder, HasViews, OnViewChangedListener {
   private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
   /**
    * Beans are keyed by class: a repeated put replaces the earlier bean, and getBean gives null
    * for an unknown class.
    */
   private final Map<Class<?>, Object> beans = new HashMap();

   public PrefActivity_() {
   }

   /**
    * Each variant notifies the listeners, so the toolbar field is bound again whenever the layout
    * is replaced.
    */
   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
      this.viewNotifier.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.viewNotifier.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.viewNotifier.notifyViewChanged(this);
   }

   /**
    * The listener is registered while this activity's notifier is current. Saved-instance values
    * are restored last, after the beans are set.
    */
   private void init_(Bundle savedInstanceState) {
      this.appPrefs = new AppPrefs(this);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.appInfoProvider = AppInfoProvider.getInstance(this, null);
      this.stickyBeanWrapper = StickyBeanWrapper.getInstance(this, null);
      this.uiProgressController = UiProgressController.getInstance(this, null);
      this.init(savedInstanceState);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The swap makes the registration inside init_ target this activity. The previous notifier
      // is restored before the layout is set.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // This triggers onViewChanged, which binds the toolbar and then calls setupActivity.
      this.setContentView(R.layout.one_frag_in_act);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      this.toolbar = (Toolbar)hasViews.internalFindViewById(R.id.v_toolbar);
      this.setupActivity();
   }

   /**
    * These keys must match those read in init.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putLong("mLeaveTime", this.leaveTime);
      outState.putBoolean("mIsUIVisible", this.isUiVisible);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 601 is routed to handleActivityResult.
      switch(requestCode) {
      case 601:
         this.handleActivityResult(resultCode, data);
      default:
      }
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      return this.findViewById(id);
   }

   private void init(Bundle savedInstanceState_) {
      if (savedInstanceState_ != null) {
         this.leaveTime = savedInstanceState_.getLong("mLeaveTime");
         this.isUiVisible = savedInstanceState_.getBoolean("mIsUIVisible");
      }

   }

   @Override
   public void putBean(Class clazz, Object bean) {
      this.beans.put(clazz, bean);
   }

   @Override
   public Object getBean(Class clazz) {
      return this.beans.get(clazz);
   }

   /**
    * This runs on a background thread, and any Throwable is handed to the default uncaught
    * exception handler. reportIssue and prepareInBackground work the same way.
    */
   @Override
   public void tryDiscoverMissingFiles() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PrefActivity_.super.tryDiscoverMissingFiles();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   protected void reportIssue() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PrefActivity_.super.reportIssue();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   protected void prepareInBackground() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PrefActivity_.super.prepareInBackground();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   /**
    * Direct call on the main thread; from other threads it is posted and returns at once. The
    * other show methods below behave alike.
    */
   @Override
   protected void showMessage(final String msg) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showMessage(msg);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PrefActivity_.super.showMessage(msg);
            }
         }, 0L);
      }

   }

   @Override
   protected void showError(final String msg) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showError(msg);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PrefActivity_.super.showError(msg);
            }
         }, 0L);
      }

   }

   @Override
   protected void showToast(final String msg) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showToast(msg);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PrefActivity_.super.showToast(msg);
            }
         }, 0L);
      }

   }

   @Override
   protected void showToastRes(final int msgId) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showToastRes(msgId);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PrefActivity_.super.showToastRes(msgId);
            }
         }, 0L);
      }

   }

   /**
    * The flag is captured when the task is queued, so the background run sees the value passed at
    * call time.
    */
   @Override
   protected void changeHiddenFilesFormat(final boolean showNomedia) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PrefActivity_.super.changeHiddenFilesFormat(showNomedia);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   /**
    * This is always posted, even from the main thread, so the message appears only after the
    * current UI message ends.
    */
   @Override
   public void showPrefMessage(final String msg) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PrefActivity_.super.showPrefMessage(msg);
         }
      }, 0L);
   }
}

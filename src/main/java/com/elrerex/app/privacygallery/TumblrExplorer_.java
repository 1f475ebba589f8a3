/*
 * Builds a list screen on top of TumblrExplorer. init_ creates two AppPrefs, four helper beans and
 * tumblrApi before super.onCreate, reads type from the extras and then from the saved Bundle, and
 * runs configureVariables. onCreate then sets the tumblr_explorer layout, whose change
 * notification binds seven view fields and calls configureViews. loadMoreItems and downloadPhoto
 * run on a background executor. showError, notifyAdapterChanged and updateContentVisibility run
 * inline on the main thread and are posted there from any other thread.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.ads.InterstitialAdBean;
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

public final class TumblrExplorer_ extends TumblrExplorer implements BeanHolder, HasViews, OnViewChangedListener {
   /**
    * Receives the listener registered in init_ and fires it from each setContentView override.
    */
   private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
   /**
    * Backs putBean and getBean, keyed by class; a repeated class replaces the earlier bean.
    */
   private final Map<Class<?>, Object> beans = new HashMap();

   public TumblrExplorer_() {
   }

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

   private void init_(Bundle savedInstanceState) {
      // appPrefs and prefs get separate AppPrefs instances on the same context.
      this.appPrefs = new AppPrefs(this);
      this.prefs = new AppPrefs(this);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.fileManager = AppInfoProvider.create(this, null);
      this.tipHelper = StickyBeanWrapper.create(this, null);
      this.sessionStore = UiProgressController.create(this, null);
      this.tumblrApi = InterstitialAdBean.createWithTag(this, null);
      // Extras are read before the saved Bundle, so a restored type overrides the intent's type;
      // configureVariables then sees the final value.
      this.readIntentExtras();
      this.init(savedInstanceState);
      this.configureVariables();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // init_ registers its listener on this notifier; the previous notifier is restored once
      // super.onCreate returns.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Setting the layout fires onViewChanged, so the view fields exist only after this call.
      this.setContentView(R.layout.tumblr_explorer);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // All seven lookups finish before configureViews runs; an id missing from the layout leaves
      // its field null.
      this.contentRoot = hasViews.internalFindViewById(R.id.v_app_container);
      this.contentFrame = hasViews.internalFindViewById(R.id.v_content_wrapper);
      this.recyclerView = hasViews.internalFindViewById(R.id.v_recycleview);
      this.loadingView = hasViews.internalFindViewById(R.id.v_loading);
      this.emptyView = hasViews.internalFindViewById(R.id.v_no_items);
      this.toolbar = hasViews.internalFindViewById(R.id.v_toolbar);
      this.titleView = hasViews.internalFindViewById(R.id.v_toolbar_title);
      this.configureViews();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Keys match those read in init; successCount is stored under mDownloadCount.
      outState.putLong("mLeaveTime", this.lockElapsedMillis);
      outState.putBoolean("mIsUIVisible", this.started);
      outState.putInt("mType", this.type);
      outState.putInt("mDownloadCount", this.successCount);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 601 gets extra handling after super has seen the result.
      switch(requestCode) {
      case 601:
         this.onSdcardPermissionResult(resultCode, data);
      default:
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflates the list menu before delegating, and returns super's answer, which decides
      // whether the menu is shown.
      this.getMenuInflater().inflate(R.menu.tumblr_list_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      // Each recognized id returns true to consume the click; any other id goes to super.
      if (id == android.R.id.home) {
         this.closeScreen();
         return true;
      } else if (id == R.id.logout) {
         this.onLogoutClick();
         return true;
      } else if (id == R.id.dont_show) {
         this.showHideFolderDialog();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      return this.findViewById(id);
   }

   @Override
   public void setIntent(Intent newIntent) {
      // A newly set intent updates type, but configureVariables is not run again.
      super.setIntent(newIntent);
      this.readIntentExtras();
   }

   private void readIntentExtras() {
      Bundle extras_ = this.getIntent().getExtras();
      // getExtras is null when there are no extras; type changes only when the key is present.
      if (extras_ != null && extras_.containsKey("type")) {
         this.type = extras_.getInt("type");
      }

   }

   private void init(Bundle savedInstanceState_) {
      // A null Bundle on a fresh start keeps the type taken from the extras.
      if (savedInstanceState_ != null) {
         this.lockElapsedMillis = savedInstanceState_.getLong("mLeaveTime");
         this.started = savedInstanceState_.getBoolean("mIsUIVisible");
         this.type = savedInstanceState_.getInt("mType");
         this.successCount = savedInstanceState_.getInt("mDownloadCount");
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

   @Override
   public void showError(final String msg) {
      // Main-thread calls run inline; calls from any other thread are posted to the UI thread.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showError(msg);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               TumblrExplorer_.super.showError(msg);
            }
         }, 0L);
      }

   }

   @Override
   void loadMoreItems() {
      // Runs the loading off the main thread; any Throwable is handed to the default uncaught
      // handler so it is not lost inside the executor.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               TumblrExplorer_.super.loadMoreItems();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void notifyAdapterChanged() {
      // RecyclerView adapter changes must happen on the main thread, so calls from other threads
      // are posted there and main-thread calls run at once.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.notifyAdapterChanged();
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               TumblrExplorer_.super.notifyAdapterChanged();
            }
         }, 0L);
      }

   }

   @Override
   void updateContentVisibility() {
      // Toggles views, so it follows the same rule: inline on the main thread, otherwise posted to
      // it.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.updateContentVisibility();
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               TumblrExplorer_.super.updateContentVisibility();
            }
         }, 0L);
      }

   }

   @Override
   public void downloadPhoto(final String itemUrl) {
      // itemUrl is captured by the task; the download runs off the main thread, and any Throwable
      // goes to the default uncaught handler.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               TumblrExplorer_.super.downloadPhoto(itemUrl);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }
}

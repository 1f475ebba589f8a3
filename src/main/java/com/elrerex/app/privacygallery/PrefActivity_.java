/*
 * Sets up the preferences screen on top of PrefActivity. onCreate creates the AppPrefs and
 * ThemeHelper before super.onCreate and registers the view listener while its own notifier is
 * current. It then sets the one_frag_in_act layout, whose change notification calls configureViews
 * without binding any view fields. cleanDiskCache is moved to a background executor, and showToast
 * runs inline on the main thread or is posted there from any other thread.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.util.ThemeHelper;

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
 * Wires the prefs, the style bean, views and thread switching around PrefActivity.
 */
public final class PrefActivity_ extends PrefActivity implements BeanHolder, HasViews, OnViewChangedListener {
   /**
    * Receives the listener registered in init_ and fires it after each setContentView.
    */
   private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
   /**
    * Backs putBean and getBean, keyed by class; a repeated class replaces the earlier bean.
    */
   private final Map<Class<?>, Object> beans = new HashMap();

   public PrefActivity_() {
   }

   /**
    * Each variant notifies the listeners, so the views are styled again whenever the layout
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
    * The listener is registered while this activity's notifier is current.
    */
   private void init_(Bundle savedInstanceState) {
      // prefs and styleHelper are assigned before super.onCreate, so the base onCreate already
      // sees them.
      this.prefs = new AppPrefs(this);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.styleHelper = ThemeHelper.create(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The previous notifier is restored after super.onCreate, so later registrations go back to
      // it instead of to this activity.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // This triggers onViewChanged, which styles the views (configureViews).
      this.setContentView(R.layout.one_frag_in_act);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Styling runs on every content change, with no view lookups of its own.
      this.configureViews();
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      return this.findViewById(id);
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
   void cleanDiskCache() {
      // The cache cleanup runs off the main thread; any Throwable goes to the default uncaught
      // handler instead of being dropped by the executor.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PrefActivity_.super.cleanDiskCache();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   protected void showToast(final String msg) {
      // Checks the current thread so main-thread calls show at once and calls from any other
      // thread are posted to the UI thread.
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
}

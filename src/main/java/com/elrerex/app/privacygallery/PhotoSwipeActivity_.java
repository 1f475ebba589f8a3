/*
 * Builds the full-screen photo swipe screen on top of PhotoSwipeBaseActivity. onCreate runs init_
 * while this activity's own notifier is installed, so the view listener is registered on it. It
 * then restores the previous notifier and sets the swipe_photo_list layout, whose change
 * notification binds four view fields and calls configureViews. State comes from three sources in
 * order: the retained object (photos, slideshow settings, pinned), then intent extras, then the
 * saved Bundle, which overwrites currentPosition, folder and loadedAll. runSlideshow runs on a
 * background executor, while showError, the toolbar methods and the slideshow callbacks are sent
 * to the UI thread.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.bean.AppInfoProvider;
import app.bean.BackgroundShareHelper;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;

import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.widget.JazzyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires the prefs, beans, view fields and thread switching around PhotoSwipeBaseActivity. Views are
 * bound only once setContentView runs at the end of onCreate.
 */
public final class PhotoSwipeActivity_ extends PhotoSwipeBaseActivity implements BeanHolder, HasViews, OnViewChangedListener {
   /**
    * Holds the OnViewChangedListener registered in init_ and fires it from each setContentView
    * override.
    */
   private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
   /**
    * Backs putBean and getBean, keyed by class; putting a second bean for the same class replaces
    * the first.
    */
   private final Map<Class<?>, Object> beans = new HashMap();

   public PhotoSwipeActivity_() {
   }

   /**
    * Each variant notifies after the layout is attached, so onViewChanged looks up the view fields
    * again whenever the content is replaced.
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
    * Runs before super.onCreate, so every field set here is ready when the base class's onCreate
    * runs.
    */
   private void init_(Bundle savedInstanceState) {
      Resources resources_ = this.getResources();
      // appPrefs and settings receive two separate AppPrefs instances built on the same context.
      this.appPrefs = new AppPrefs(this);
      this.settings = new AppPrefs(this);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.labels = resources_.getStringArray(R.array.slideshow_options);
      // Android returns null here on a fresh start. After a configuration change it returns the
      // object built in onRetainCustomNonConfigurationInstance, so the photo list and slideshow
      // settings come back without being serialized.
      SavedState retainedState_ = (SavedState)super.getLastCustomNonConfigurationInstance();
      if (retainedState_ != null) {
         this.photos = retainedState_.photos;
         this.slideshowIntervalSeconds = retainedState_.slideshowIntervalSeconds;
         this.defaultTransition = retainedState_.defaultTransition;
         this.slideshowTransition = retainedState_.slideshowTransition;
         this.pinned = retainedState_.pinned;
      }

      this.fileManager = AppInfoProvider.create(this, null);
      this.tipHelper = StickyBeanWrapper.create(this, null);
      this.sessionStore = UiProgressController.create(this, null);
      this.photoOperator = BackgroundShareHelper.create(this, null);
      // Extras are read before the saved Bundle, so after a restore the saved position and folder
      // win over clickedPhotoPosition and belongToFolder. configureWindow and configureVariables
      // then run on the merged values.
      this.readIntentExtras();
      this.init(savedInstanceState);
      this.configureWindow();
      this.configureVariables();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // While this notifier is current, registerOnViewChangedListener inside init_ attaches to it;
      // the previous notifier is put back once super.onCreate returns.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Setting the content fires onViewChanged, so the view fields are bound only from here on,
      // after all of the onCreate setup above.
      this.setContentView(R.layout.swipe_photo_list);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // The four lookups finish before configureViews, so it can rely on every field being
      // assigned; an id missing from the layout leaves that field null.
      this.viewPager = hasViews.internalFindViewById(R.id.v_view_pager);
      this.toolbar = hasViews.internalFindViewById(R.id.v_toolbar);
      this.rootLayout = hasViews.internalFindViewById(R.id.v_view_pager_wrapper);
      this.transitionImageView = hasViews.internalFindViewById(R.id.v_imageview_transition);
      this.configureViews();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Keys match those read back in init; the photo list is not stored here but carried by the
      // retained object.
      outState.putLong("mLeaveTime", this.lockElapsedMillis);
      outState.putBoolean("mIsUIVisible", this.started);
      outState.putInt("mSelectedPosition", this.currentPosition);
      outState.putSerializable("mFolder", this.folder);
      outState.putBoolean("mIsLoadedAll", this.loadedAll);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 601 gets extra handling; every result still reaches super first.
      switch(requestCode) {
      case 601:
         this.onSdcardPermissionResult(resultCode, data);
      default:
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      // Each recognized id returns true to consume the click; any other id goes to super.
      if (id == android.R.id.home) {
         this.exitPhotoSwipe();
         return true;
      } else if (id == R.id.pin) {
         this.onPinClicked(item);
         return true;
      } else if (id == R.id.unpin) {
         this.onUnpinClicked();
         return true;
      } else if (id == R.id.slideshow) {
         this.onSlideshowClicked();
         return true;
      } else if (id == R.id.menu_share) {
         this.openPhotoAction();
         return true;
      } else if (id == R.id.search_by_image) {
         this.onShareByImageClicked();
         return true;
      } else if (id == R.id.menu_set_as_cover) {
         this.onSetAsCoverClicked();
         return true;
      } else if (id == R.id.fav_on) {
         this.onFavOnClicked();
         return true;
      } else if (id == R.id.fav_off) {
         this.onFavOffClicked();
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
      // Re-reading the extras lets a newer intent update position, folder and loadedAll;
      // configureVariables is not run again.
      super.setIntent(newIntent);
      this.readIntentExtras();
   }

   private void readIntentExtras() {
      // getExtras is null when the intent carries none, and each key is applied only if present,
      // so an absent extra keeps the field's current value.
      Bundle extras_ = this.getIntent().getExtras();
      if (extras_ != null) {
         if (extras_.containsKey("clickedPhotoPosition")) {
            this.currentPosition = extras_.getInt("clickedPhotoPosition");
         }

         if (extras_.containsKey("belongToFolder")) {
            // The stored extra must be a Folder, or the cast throws ClassCastException.
            this.folder = (Folder)extras_.getSerializable("belongToFolder");
         }

         if (extras_.containsKey("isLoadedAll")) {
            this.loadedAll = extras_.getBoolean("isLoadedAll");
         }
      }

   }

   private void init(Bundle savedInstanceState_) {
      // A null Bundle on a fresh start leaves the values taken from the extras untouched.
      if (savedInstanceState_ != null) {
         this.lockElapsedMillis = savedInstanceState_.getLong("mLeaveTime");
         this.started = savedInstanceState_.getBoolean("mIsUIVisible");
         this.currentPosition = savedInstanceState_.getInt("mSelectedPosition");
         this.folder = (Folder)savedInstanceState_.getSerializable("mFolder");
         this.loadedAll = savedInstanceState_.getBoolean("mIsLoadedAll");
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
      // Runs inline on the main thread; from any other thread it is posted there, so background
      // work can report errors.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showError(msg);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PhotoSwipeActivity_.super.showError(msg);
            }
         }, 0L);
      }

   }

   @Override
   public void hideToolbarWithAnim(final boolean hide) {
      // Always posted to the UI thread, even when called on it, so the toolbar change happens in a
      // later message rather than inline.
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PhotoSwipeActivity_.super.hideToolbarWithAnim(hide);
         }
      }, 0L);
   }

   @Override
   public void showToolbar(final boolean anim) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PhotoSwipeActivity_.super.showToolbar(anim);
         }
      }, 0L);
   }

   @Override
   void runSlideshow() {
      // The slideshow loop runs off the main thread; any Throwable is handed to the default
      // uncaught handler so the failure is not lost inside the executor.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PhotoSwipeActivity_.super.runSlideshow();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void endSlideshow() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PhotoSwipeActivity_.super.endSlideshow();
         }
      }, 0L);
   }

   @Override
   void showSlideshowOptions() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PhotoSwipeActivity_.super.showSlideshowOptions();
         }
      }, 0L);
   }

   @Override
   void onTransitionFinished() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PhotoSwipeActivity_.super.onTransitionFinished();
         }
      }, 0L);
   }

   /**
    * Packs the in-memory state that init_ restores, plus super's retained object in superState,
    * which init_ does not read back.
    */
   @Override
   public SavedState onRetainCustomNonConfigurationInstance() {
      PhotoSwipeActivity_.SavedState retained_ = new PhotoSwipeActivity_.SavedState();
      retained_.superState = super.onRetainCustomNonConfigurationInstance();
      retained_.photos = this.photos;
      retained_.slideshowIntervalSeconds = this.slideshowIntervalSeconds;
      retained_.defaultTransition = this.defaultTransition;
      retained_.slideshowTransition = this.slideshowTransition;
      retained_.pinned = this.pinned;
      return retained_;
   }

   /**
    * Plain holder for the retained state, holding a raw ArrayList of photos and the two transition
    * effects.
    */
   private static class SavedState {
      public ArrayList photos;
      public Object superState;
      public int slideshowIntervalSeconds;
      public JazzyViewPager.TransitionEffect defaultTransition;
      public JazzyViewPager.TransitionEffect slideshowTransition;
      public boolean pinned;

      private SavedState() {
      }
   }
}

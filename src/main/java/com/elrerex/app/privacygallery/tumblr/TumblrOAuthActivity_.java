/*
 * Activity subclass that wires views, beans, intent extras and saved state into
 * TumblrOAuthBaseActivity and moves some of its calls onto other threads. onCreate fills fields
 * from the intent and bundle. setContentView then fires onViewChanged, which binds the WebView and
 * loading view and calls setupWebView before the base class loads the url in onPostCreate. Toast,
 * progress and dialog calls are rerouted to the main thread, and flushLogs runs in the background.
 */
package com.elrerex.app.privacygallery.tumblr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

public final class TumblrOAuthActivity_ extends TumblrOAuthBaseActivity implements BeanHolder, HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beanMap = new HashMap<Class<?>, Object>();
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewChangedNotifier.notifyViewChanged(this);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewChangedNotifier.notifyViewChanged(this);
	}
	
	@Override
	public void onViewChanged(HasViews hasViews) {
		// setupWebView dereferences webView right after this, so the layout must contain both ids.
		webView = ((WebView) hasViews.internalFindViewById(R.id.v_webiview));
		loadingView = hasViews.internalFindViewById(R.id.v_loading);
		setupWebView();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping the notifier makes the listener registration inside initFromBundle attach to
		// this activity's notifier. The previous notifier is put back right after super.onCreate,
		// before the layout is set.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout last triggers onViewChanged, so the views exist when onPostCreate
		// later calls loadUrl.
		setContentView(R.layout.tumblr_oauth);
	}
	
	private void initFromBundle(Bundle savedInstanceState) {
		appPrefs = new AppPrefs(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		fileManager = AppInfoProvider.create(this, null);
		tipHelper = StickyBeanWrapper.create(this, null);
		sessionStore = UiProgressController.create(this, null);
		loadUrlFromIntent();
		restoreState(savedInstanceState);
	}
	
	private void loadUrlFromIntent() {
		Bundle extras_ = getIntent().getExtras();
		// Without extras or a url key, url keeps its previous value, which is null on first
		// creation.
		if (extras_!= null) {
			if (extras_.containsKey("url")) {
				url = extras_.getString("url");
			}
		}
	}

	@Override
	public View internalFindViewById(int id) {
		return findViewById(id);
	}
	
	private void restoreState(Bundle state) {
		// A fresh start has no bundle, so the fields keep their defaults. The keys read here must
		// match those written in onSaveInstanceState.
		if (state == null) {
			return;
		}
		lockElapsedMillis = state.getLong("mLeaveTime");
		started = state.getBoolean("mIsUIVisible");
	}
	
	@Override
	protected void showMicroSdcardPermissionDialog(final String path) {
		// Runs the base method directly when already on the main thread; otherwise it posts the
		// call to the UI thread with no delay. The next three methods follow the same pattern.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showMicroSdcardPermissionDialog(path);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					TumblrOAuthActivity_.super.showMicroSdcardPermissionDialog(path);
				}
			}, 0);
		}
	}
	
	@Override
	protected void showProgressMessage(final int resId) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showProgressMessage(resId);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					TumblrOAuthActivity_.super.showProgressMessage(resId);
				}
			}, 0);
		}
	}
	
	@Override
	protected void showToastError(final String text) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showToastError(text);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					TumblrOAuthActivity_.super.showToastError(text);
				}
			}, 0);
		}
	}
	
	@Override
	protected void showToastSuccess(final String text) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showToastSuccess(text);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					TumblrOAuthActivity_.super.showToastSuccess(text);
				}
			}, 0);
		}
	}
	
	@Override
	protected void flushLogs() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				// Any failure in the background task goes to the default uncaught-exception
				// handler instead of vanishing with the worker thread.
				try {
					TumblrOAuthActivity_.super.flushLogs();
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}
	
	/**
	 * putBean and getBean keep one bean per class key; a second put for the same class replaces
	 * the first.
	 */
	@Override
	public void putBean(Class canonicalName, Object bean) {
		beanMap.put(canonicalName, bean);
	}

	@Override
	public Object getBean(Class canonicalName) {
		return beanMap.get(canonicalName);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("mLeaveTime", lockElapsedMillis);
		outState.putBoolean("mIsUIVisible", started);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			// Only request code 601 is routed here, to onSdcardPermissionResult; the superclass
			// alone handles every other code.
			case 601:
				onSdcardPermissionResult(resultCode, data);
				break;
			default: break;
		}
	}
	
	@Override
	public void setIntent(Intent newIntent) {
		// Re-reads the url extra so that a replacement intent updates the field. The page that is
		// already loaded is not reloaded here.
		super.setIntent(newIntent);
		loadUrlFromIntent();
	}
	
}

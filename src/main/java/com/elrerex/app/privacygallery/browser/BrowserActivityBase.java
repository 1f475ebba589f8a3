/*
 * Hosts a WebView inside a container supplied by a subclass and shows a progress bar while each
 * page loads. A subclass must set webContainer, progressBar and url, and call setupDefaults before
 * setupWebView, which builds the view, starts loading url and installs the clients. Requests whose
 * URL contains style.css are answered from a bundled stylesheet. Links containing /siteinfo/ are
 * handed to openUrl, which opens them in a custom tab using the colour from setupDefaults.
 * onDestroy tears the WebView down, and onKeyDown maps Back to page history.
 */
package com.elrerex.app.privacygallery.browser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elrerex.app.privacygallery.BrowserExplorerBase;
import com.elrerex.app.privacygallery.GalleryActivity;

import app.log.AppLog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.io.InputStream;

public abstract class BrowserActivityBase extends GalleryActivity
{
	/**
	 * Built in code by setupWebView and set back to null in onDestroy.
	 */
	WebView webView;
	FrameLayout webContainer;
	SmoothProgressBar progressBar;
	/**
	 * The page setupWebView loads, so it must be set before that call.
	 */
	String url;
	private WebSettings webSettings;
	/**
	 * Set only by setupDefaults; openUrl passes it to the custom tab, so it stays 0 if
	 * setupDefaults was never called.
	 */
	private int statusBarColor;

	protected void setupDefaults () {
		statusBarColor = Color.parseColor("#33324e");
	}

	protected void setupWebView () {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Uses the application context rather than the activity, and webContainer must already be
		// non-null or the addView call below throws.
		webView = new WebView(getApplicationContext());
		webView.setLayoutParams(layoutParams);
		webContainer.addView(webView);

		webSettings = webView.getSettings();

		webView.loadUrl(this.url);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				AppLog.log("BrowserWebView", "onReceivedTitle: " + title);
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			// serves the bundled alexa.css asset
			private WebResourceResponse localStyleSheet() {
				try {
					return cssResponse(getAssets().open("alexa.css"));
				} catch (IOException e) {
					// Null tells the WebView to load the request normally, so a missing asset
					// falls back to the network.
					return null;
				}
			}

			private WebResourceResponse cssResponse( final InputStream data) {
				return new WebResourceResponse("text/css", "UTF-8", data);
			}

			//The action after web page load is done
			@Override
			public void onPageFinished(WebView view, String url) {
				AppLog.log("BrowserWebView", "onPageFinished: " + url);
				progressBar.setVisibility(View.GONE);
			}

			// The action before web page loads
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AppLog.log("BrowserWebView", "onPageStarted: " + url);
				progressBar.setVisibility(View.VISIBLE);
			}

			// requests for any style.css are answered with the local style sheet
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
				// This is a substring match, so any URL with style.css anywhere in it, such as
				// a/style.css?v=2, is served the local file.
				if (url.contains("style.css")) {
					return localStyleSheet();
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			}

			// links to /siteinfo/<host> open the host itself instead
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				AppLog.log("BrowserWebView", "shouldOverrideUrlLoading: " + url);

				if (url.indexOf("/siteinfo/") != -1) {
					String overrideUrl = url.substring(url.lastIndexOf("/") + 1);
					AppLog.log("BrowserWebView", "shouldOverrideUrlLoading: overrideUrl -> " + overrideUrl);
					openUrl("http://" + overrideUrl);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public void openUrl (String url) {
		AppLog.log("BrowserWebView", "openUrl: " + url);
		BrowserExplorerBase.openInCustomTab(this, url, statusBarColor, true);
	}

	@Override
	protected void onDestroy() {

		if (webView != null) {
			// Blanks the page and clears history before the view is detached and destroyed;
			// nulling the field afterwards lets a repeat call skip this block.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();

			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);

			webView.destroy();

			webView = null;

		}
		super.onDestroy();
	}

	/*On Pressing back button it goes back in the web view history*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and the default handling runs only when there is
		// no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AppLog.log("BrowserWebView", "onPostCreate: ");
	}
}

/*
 * Shows an OAuth authorization page in a WebView and returns the token and verifier to the
 * launching activity once the page redirects to a URL containing oauth_verifier. start launches
 * the generated subclass for a result. The subclass then binds the views and calls setupWebView,
 * and onPostCreate loads the page.
 */
package com.elrerex.app.privacygallery.tumblr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.TimeLocker;

import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.GalleryActivity;

import app.log.AppLog;

public abstract class TumblrOAuthBaseActivity extends GalleryActivity {
    /**
     * The caller receives the result in onActivityResult under request code 2123. The slide-up
     * enter animation is reversed by the slide-down applied in finish.
     */
    public static void start(Activity activity, String url) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, TumblrOAuthActivity_.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivityForResult(intent, 2123);
        activity.overridePendingTransition(R.anim.move_up_from_bottom, 0);
    }

    WebView webView;
    View loadingView;
    String url;

    @Override
    protected boolean shouldUseBackCallback() {
        return true;
    }

    @Override
    protected void handleBackKey() {
        pressBackKey();
        overridePendingTransition(0, R.anim.move_bottom_from_up);
    }

    void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                AppLog.log("TumblrOAuthActivity", "onPageStarted: " + url);
                // The OAuth callback redirect carries the verifier; hand the token pair back to the caller
                if (url != null && url.contains("oauth_verifier")) {
                    Uri uri = Uri.parse(url);
                    String oauthToken = uri.getQueryParameter("oauth_token");
                    String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                    AppLog.log("TumblrOAuthActivity", "onPageStarted: oauth_token:" + oauthToken + ", oauth_verifier:" + oauthVerifier);
                    Intent intent = new Intent();
                    intent.putExtra("oauth_token", oauthToken);
                    intent.putExtra("oauth_verifier", oauthVerifier);
                    // Only this line sets RESULT_OK with both extras; leaving any other way gives
                    // the caller the default canceled result.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay once a page completes; this class never shows it
                // again.
                loadingView.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.move_bottom_from_up);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppLog.log("TumblrOAuthActivity", "onPostCreate: load " + url);
        // Runs after onCreate, so webView has already been bound by the subclass's setContentView.
        webView.loadUrl(url);
    }

}

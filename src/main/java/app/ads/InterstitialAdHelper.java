/*
 * Keeps at most one preloaded Ad Manager interstitial per helper and shows it on demand. preload
 * checks eligibility and SDK readiness, then loadAd starts an asynchronous load whose callback
 * stores the ad and attaches full-screen callbacks. show displays the stored ad and logs an
 * analytics event named with the given suffix. The activity field has to be set before preload
 * runs, which InterstitialAdBean does in its constructor, and a dismissal or show failure clears
 * the stored ad so a later preload can fetch another.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.elrerex.app.privacygallery.Cons;
import com.elrerex.app.privacygallery.PrivacyGalleryApp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import app.dialog.AnalyticsUtil;

import app.log.AppLog;

import app.ui.AdUtil;

abstract public class InterstitialAdHelper {
    private AdManagerInterstitialAd interstitialAd = null;
    /**
     * True from the start of a load until its success or failure callback, so overlapping preload
     * calls don't start a second request.
     */
    private boolean isLoading = false;
    AppCompatActivity activity;

    public static InterstitialAdBean obtain(Context context) {
        return InterstitialAdBean.create(context);
    }

    /**
     * Check if AdMob is initialized. If Application is PrivacyGalleryApp, use its getAdsInitialized().
     * Otherwise assume ready and try to load.
     */
    private boolean isAdMobInitialized() {
        Application app = activity.getApplication();
        if (app instanceof PrivacyGalleryApp) {
            return ((PrivacyGalleryApp) app).getAdsInitialized();
        }
        return true;
    }

    private void loadAd(String pFullbannerUnitId) {
        // One request and one ad at a time: a pending load or an ad not yet shown makes further
        // calls log the reason and return early.
        if (isLoading || interstitialAd != null) {
            AppLog.info("InterstitialAdUtil",
                    "prepareInterstitialAd skip: " + (isLoading ? "isloading" : "")
                            + (interstitialAd != null ? "interstitialAd__ not null" : ""));
            return;
        }
        AppLog.info("InterstitialAdUtil", "prepareInterstitialAd");
        try {
            isLoading = true;

            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            AdManagerInterstitialAd.load(activity, pFullbannerUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(AdManagerInterstitialAd ad) {
                    interstitialAd = ad;
                    isLoading = false;
                    AppLog.info("InterstitialAdUtil", "onAdLoaded");
                    // Callbacks are attached only once the ad exists, so each loaded ad gets its
                    // own dismissal and failure handling.
                    setFullScreenCallback(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.v("InterstitialAdUtil", "Failed to load ad. " + loadAdError.toString());
                    interstitialAd = null;
                    isLoading = false;
                }
            });

        } catch (Throwable t) {
            // If load throws synchronously no callback will arrive, so the flag is reset here;
            // otherwise every later loadAd would skip.
            AppLog.exception("InterstitialAdUtil", "prepare interstitialAd failed.", t);
            isLoading = false;
        }
    }

    private void setFullScreenCallback(AdManagerInterstitialAd pAd) {
        pAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad can't be shown again: dropping it lets the next preload load a fresh one.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError pAdError) {
                AppLog.error("InterstitialAdUtil", pAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdUtil.resumeLockAfterAd(activity);
            }
        });
    }

    public void preload() {
        // An ineligible activity never loads, so show on it only logs that nothing is loaded.
        if (!AdUtil.isAdEligible(activity)) {
            return;
        }
        if (isAdMobInitialized()) {
            loadAd("ca-app-pub-0000000000000000/0000000000");
        } else {
            AppLog.info("InterstitialAdUtil", "admob sdk is not initialized, skip prepare fullscreen ad.");
        }
    }

    public void show(String pPostfix) {
        // show never starts a load: with no ad it only logs, and after a dismissal a fresh ad
        // comes only from another preload call.
        if (interstitialAd != null) {
            AppLog.debug("InterstitialAdUtil", "loaded, show the fullscreen ads.");
            interstitialAd.show(activity);
            AnalyticsUtil.logSimpleEvent(activity, Cons.intAdPrefix + pPostfix);
        } else {
            AppLog.debug("InterstitialAdUtil", "interstitialAd not loaded.");
        }
    }
}

// Stand-in for play-services-ads com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

// Stand-in for play-services-ads com.google.android.gms.ads.admanager.AdManagerAdView (Ad Manager banner).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    /**
     * The request is ignored here.
     */
    public void loadAd(AdManagerAdRequest request) {
        load();
    }
}

// Stand-in for play-services-ads com.google.android.gms.ads.BaseAdView: a banner view that "loads" a plain local ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the SDK, which fetches a banner over the network, loading here always succeeds with a
 * local grey "Ad" view, so onAdFailedToLoad is never called.
 */
public abstract class BaseAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Loads asynchronously, as the SDK does: the ad content appears and the listener hears onAdLoaded. */
    protected void load() {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            TextView content = new TextView(getContext());
            content.setText("Ad");
            content.setGravity(Gravity.CENTER);
            content.setBackgroundColor(Color.LTGRAY);
            content.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            addView(content, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}

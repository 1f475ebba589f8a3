// Stand-in for play-services-ads com.google.android.gms.ads.MobileAds: initializes the local stand-in ads (no
// network) and tells the listener on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete(() -> Collections.singletonMap("com.google.android.gms.ads.MobileAds", true));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

/*
 * Sets up process-wide state when the app starts: the preferences object, a low-importance
 * notification channel, a device line for crash logs, remote-config defaults and the mobile ads
 * SDK, in that order. Ads readiness is kept in a flag set from the SDK's completion callback and
 * also announced with an AdmobReadyEvent on the default EventBus. Screens can either poll
 * getAdsInitialized or subscribe to the event.
 */
package com.elrerex.app.privacygallery;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.core.AdmobReadyEvent;
import app.core.AppPrefs;
import app.log.AppLog;
import app.log.CrashReporter;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.greenrobot.event.EventBus;

/**
 * The application: creates the settings (PGApp_ sets {@code settings} before this onCreate runs),
 * starts the ads SDK and runs the start-up tasks, which PGApp_ moves to a background serial.
 */
public class PrivacyGalleryApp extends Application {
    private static final String TAG = "PrivacyGalleryApp";
    static final String DEFAULT_CHANNEL_ID = "default";

    protected AppPrefs settings;
    /** App-wide caches of the second and third Tumblr feeds, dropped when memory runs short. */
    public WeakReference secondRef = new WeakReference<>(null);
    public WeakReference thirdRef = new WeakReference<>(null);
    /**
     * Written from the ads SDK's initialization callback and read by getAdsInitialized; volatile
     * so a write made on one thread is seen by readers on any other.
     */
    private volatile boolean adsInitialized = false;

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public boolean getAdsInitialized() {
        return adsInitialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the preferences only when nothing set them earlier, so an instance already in
        // place is kept rather than replaced.
        if (settings == null) {
            settings = new AppPrefs(this);
        }
        registerNotificationChannels();
        setCrashlyticsProperties();
        setupRemoteConfig();
        initAds();
    }

    void initAds() {
        // The flag is set before the event is posted, so a subscriber that reacts by calling
        // getAdsInitialized already sees true.
        MobileAds.initialize(this, status -> {
            adsInitialized = true;
            AppLog.info(TAG, "ads SDK initialized");
            EventBus.getDefault().post(new AdmobReadyEvent());
        });
    }

    void registerNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the whole
        // step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    void setCrashlyticsProperties() {
        CrashReporter.log("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT
                + ", huawei: " + isHuawei());
    }

    void setupRemoteConfig() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("current_app_pkg", "");
        defaults.put("require_upgrade", "");
        // setDefaultsAsync returns a Task that is not awaited here, so the two defaults take
        // effect only once it completes.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }
}

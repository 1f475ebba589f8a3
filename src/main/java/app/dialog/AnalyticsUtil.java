package app.dialog;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs an analytics event that carries only its name.
 */
public final class AnalyticsUtil {
    private AnalyticsUtil() {
    }

    public static void logSimpleEvent(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }
}

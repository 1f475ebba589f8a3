/*
 * Logs one Firebase Analytics event per call. The category, action and value go into the event's
 * parameter bundle.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Usage statistics: one analytics event per tracked action.
 */
public abstract class StatsUtil {

    public static void track(Context context, String category, String action, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", category);
        bundle.putString("item_name", action);
        bundle.putLong("value", value);
        // The event name is the category itself, so each distinct category shows up as a separate
        // event.
        FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
    }
}

package tools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Tracks a user action as an analytics event: the category is the event name, with action and value. */
public final class Analytics {
    private Analytics() {
    }

    public static void trackEvent(Context context, String category, String action, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putLong("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
    }
}

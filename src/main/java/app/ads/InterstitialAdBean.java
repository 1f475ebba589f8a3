/*
 * Concrete interstitial helper built through create or createWithTag. Each constructor stores the
 * context and runs init, which fills the inherited activity field and then starts preloading at
 * once.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public final class InterstitialAdBean extends InterstitialAdHelper {

    private Context context;
    private Object extra;

    private InterstitialAdBean(Context context) {
        this.context = context;
        init();
    }

    private InterstitialAdBean(Context context, Object extra) {
        this.context = context;
        this.extra = extra;
        init();
    }

    public static InterstitialAdBean create(Context context) {
        return new InterstitialAdBean(context);
    }

    public static InterstitialAdBean createWithTag(Context context, Object extra) {
        return new InterstitialAdBean(context, extra);
    }

    private void init() {
        // Only an AppCompatActivity can fill activity; any other context logs a warning, and
        // preload still runs with activity unset.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        } else {
            Log.w("InterstitialBean_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext AppCompatActivity won't be populated");
        }
        this.preload();
    }
}

/*
 * Starts an activity through ActivityCompat with an options bundle, such as the one
 * ScaleUpOptions.toBundle() builds, so the launch can animate.
 */
package app.transition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Starts activities with transition options.
 */
public final class ActivityTransitions {

    /**
     * Private so the class is used only through its static method and never instantiated.
     */
    private ActivityTransitions() {
    }

    public static void start(Activity activity, Intent intent, Bundle options) {
        ActivityCompat.startActivity(activity, intent, options);
    }
}

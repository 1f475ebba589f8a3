package app.transition;

import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Options for an activity start that scales the new screen up from a view's area.
 */
public final class ScaleUpOptions {

    private final ActivityOptionsCompat options;

    private ScaleUpOptions(ActivityOptionsCompat options) {
        this.options = options;
    }

    /** The new screen grows from the rectangle (startX, startY, width, height) of source. */
    public static ScaleUpOptions fromView(View source, int startX, int startY, int width, int height) {
        return new ScaleUpOptions(ActivityOptionsCompat.makeScaleUpAnimation(source, startX, startY, width, height));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}

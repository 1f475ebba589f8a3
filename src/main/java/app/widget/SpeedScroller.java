/*
 * Scroller that ignores any duration passed to startScroll and always animates for its public
 * duration field, so both overloads run for the same time.
 */
package app.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take {@link #duration} milliseconds, whatever the caller asks.
 */
public class SpeedScroller extends Scroller {

    /**
     * Milliseconds; a change affects only scrolls started afterwards.
     */
    public int duration = 250;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}

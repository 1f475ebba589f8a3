/*
 * Animates a new drawable over whatever the view already shows. Both are stacked in a
 * TransitionDrawable, which is installed through the adapter, and the fade runs for the configured
 * duration.
 */
package app.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements Transition2 {
    private final int durationMs;
    private final boolean crossFadeEnabled;

    public CrossFadeTransition(int durationMs, boolean crossFadeEnabled) {
        this.durationMs = durationMs;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Object data, ViewAdapter adapter) {
        // The cast requires the data to be a Drawable; any other type throws ClassCastException.
        Drawable drawable = (Drawable) data;
        return crossFade(drawable, adapter);
    }

    public boolean crossFade(Drawable drawable, ViewAdapter adapter) {

        // fade in from a transparent drawable when nothing is shown yet
        Drawable previous = adapter.getDrawable();
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { previous, drawable });
        // With cross-fade enabled, the old layer fades out as the new one fades in; otherwise the
        // new layer fades in over the opaque old one.
        transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
        transitionDrawable.startTransition(durationMs);
        adapter.setDrawable(transitionDrawable);
        // Always reports that a transition was applied.
        return true;
    }
}

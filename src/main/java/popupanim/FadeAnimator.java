package popupanim;

import android.view.View;

/** Fades a popup's content in when it opens and out before it closes. */
public class FadeAnimator {
    private static final long DURATION_MS = 200L;

    public void animateIn(View content) {
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(DURATION_MS).start();
    }

    public void animateOut(View content, Runnable endAction) {
        content.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(endAction).start();
    }
}

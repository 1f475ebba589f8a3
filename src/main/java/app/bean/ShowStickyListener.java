/*
 * Handles the end of the sticky message's fade-in by scheduling its fade-out. After the stored
 * delay, the view fades to transparent over 300 ms, and HideStickyListener then sets it to GONE.
 */
package app.bean;

import android.animation.Animator;
import android.view.View;

import app.ui.AnimatorEndListener;
import app.ui.ThreadUtil;

import app.log.AppLog;

class ShowStickyListener extends AnimatorEndListener {

    final long delay;
    final View view;

    ShowStickyListener(StickyMessageController enclosingInstance, View view, long delay) {
        this.view = view;
        this.delay = delay;
    }

    private void hideLater(final View stickyView, long delay) {
        AppLog.info("StickyBean", "onStop()");
        // Skips the fade-out once the view is no longer VISIBLE.
        if (stickyView.getVisibility() == View.VISIBLE) {
            stickyView.clearAnimation();
            stickyView.animate().alpha(0.0f).setDuration(300)
                    .setListener(new HideStickyListener(this, stickyView))
                    .setStartDelay(delay).start();
        }
    }

    @Override
    public void onEnd(Animator animation) {
        ThreadUtil.runSafely(() -> hideLater(view, delay));
    }
}

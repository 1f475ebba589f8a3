/*
 * Adapts Animator.AnimatorListener so that subclasses implement only onEnd, which runs from
 * onAnimationEnd; the start, repeat and cancel callbacks do nothing.
 */
package app.ui;

import android.animation.Animator;

public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    public abstract void onEnd(Animator animation);

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so onEnd runs for cancelled animations
        // too.
        onEnd(animation);
    }
}

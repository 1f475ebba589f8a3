/*
 * Animation end listener that sets its view to GONE when the animation finishes, ending the
 * remove-button fade-out.
 */
package app.bean;

import android.animation.Animator;
import android.view.View;

import app.ui.AnimatorEndListener;

class HideOnEndListener extends AnimatorEndListener {

    final View view;

    HideOnEndListener(StickyMessageController enclosingInstance, View v) {
        this.view = v;
    }

    @Override
    public void onEnd(Animator animation) {
        this.view.setVisibility(View.GONE);
    }
}

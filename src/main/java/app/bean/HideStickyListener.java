/*
 * Animation end listener that logs and then sets its view to GONE, ending the automatic fade-out
 * of the sticky message.
 */
package app.bean;

import android.animation.Animator;
import android.view.View;

import app.ui.AnimatorEndListener;

import app.log.AppLog;

class HideStickyListener extends AnimatorEndListener {

    final View view;

    HideStickyListener(ShowStickyListener enclosingInstance, View v) {
        this.view = v;
    }

    @Override
    public void onEnd(Animator animation) {
        AppLog.info("StickyBean", "onStop x");
        this.view.setVisibility(View.GONE);
    }
}

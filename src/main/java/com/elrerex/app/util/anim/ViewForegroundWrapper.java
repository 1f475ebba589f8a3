package com.elrerex.app.util.anim;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Wraps a View so the Android Property Animation system can animate the foreground color of the View.
 *
 */
public class ViewForegroundWrapper {

    private final View mView;

    public ViewForegroundWrapper(View view) {
        mView = view;
    }

    public int getForegroundColor() {
        try {
            return ((ColorDrawable) mView.getForeground()).getColor();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Attempt to read View background color when background isn't a ColorDrawable ");
        }
    }

    public void setForegroundColor(int color) {
        // A fresh ColorDrawable is installed on every set, so getForegroundColor can always read
        // back the color set here.
        mView.setForeground(new ColorDrawable(color));
    }


}

package com.elrerex.app.util.anim;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Wraps a View so the Android Property Animation system can animate the background color of the View.
 *
 */
public class ViewBackgroundWrapper {

    private final View mView;

    public ViewBackgroundWrapper(View view) {
        mView = view;
    }

    public int getBackgroundColor() {
        try {
            // Only a ColorDrawable background has a readable color; any other drawable type
            // surfaces as IllegalStateException, not a ClassCastException.
            return ((ColorDrawable) mView.getBackground()).getColor();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Attempt to read View background color when background isn't a ColorDrawable ");
        }
    }

    public void setBackgroundColor(int color) {
        mView.setBackgroundColor(color);
    }


}

/*
 * Holds one digit fixed at construction and passes it to its NumLockActivity's appendDigit on each
 * click, so each key needs its own instance.
 */
package com.elrerex.app.privacygallery.lock;

import android.view.View;

/** A digit key of NumLockActivity: appends its digit. */
class DigitClickListener implements View.OnClickListener {
    private final NumLockActivity activity;
    private final int digit;

    DigitClickListener(NumLockActivity activity, int digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public void onClick(View v) {
        activity.appendDigit(digit);
    }
}

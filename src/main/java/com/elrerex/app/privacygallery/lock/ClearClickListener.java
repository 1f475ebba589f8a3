/*
 * Click handler tied to one NumLockActivity; each click only calls its clearInput, which does all
 * the resetting.
 */
package com.elrerex.app.privacygallery.lock;

import android.view.View;

/** NumLockActivity's clear key: empties the entry. */
class ClearClickListener implements View.OnClickListener {
    private final NumLockActivity activity;

    ClearClickListener(NumLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearInput();
    }
}

package com.elrerex.app.privacygallery.lock;

import android.view.View;

/** NumLockActivity's reset link: starts the entry over (the first entry of a new PIN is forgotten). */
class ResetClickListener implements View.OnClickListener {
    private final NumLockActivity activity;

    ResetClickListener(NumLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unusedText = null;
        activity.hintText = activity.getString(com.elrerex.app.privacygallery.R.string.lock_input_pwd);
        activity.clearInput();
    }
}

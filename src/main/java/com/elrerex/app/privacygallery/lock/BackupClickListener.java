/*
 * Opens NumLockActivity's backup dialog with the activity's password field, read when the link is
 * clicked rather than when the listener was built.
 */
package com.elrerex.app.privacygallery.lock;

import android.view.View;

/** NumLockActivity's backup link: offers to e-mail the PIN. */
class BackupClickListener implements View.OnClickListener {
    private final NumLockActivity activity;

    BackupClickListener(NumLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NumLockActivity.showBackupDialog(activity, activity.password);
    }
}

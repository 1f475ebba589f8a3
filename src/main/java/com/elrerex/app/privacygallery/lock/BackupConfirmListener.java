package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.DialogInterface;

/** OK in the PIN backup dialog: sends the PIN by e-mail. */
class BackupConfirmListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int pwd;

    BackupConfirmListener(Activity activity, int pwd) {
        this.activity = activity;
        this.pwd = pwd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NumLockActivity.sendBackupEmail(activity, pwd);
    }
}

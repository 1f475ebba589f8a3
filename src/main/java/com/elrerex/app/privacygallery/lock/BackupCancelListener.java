package com.elrerex.app.privacygallery.lock;

import android.content.DialogInterface;

/** No in the PIN backup dialog: closes it. */
class BackupCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package com.elrerex.app.privacygallery;

import android.content.DialogInterface;

/**
 * Serves as the cancel button listener; the dialog button dismisses the dialog and nothing else
 * happens.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(BrowserExplorerBase mBrowserExplorerBase) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just do nothing.
    }
}

/*
 * On confirmation, turns off the browser folder setting, marks the folder list as changed for
 * whatever reads that flag, and closes the explorer.
 */
package com.elrerex.app.privacygallery;

import android.content.DialogInterface;

class ConfirmHideFolderListener implements DialogInterface.OnClickListener {

    final BrowserExplorerBase mBrowserExplorerBase;

    ConfirmHideFolderListener(BrowserExplorerBase browserExplorer) {
        this.mBrowserExplorerBase = browserExplorer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mBrowserExplorerBase.prefs.getShowBrowser().put(false);
        mBrowserExplorerBase.prefs.getChangeOfFolderListOccured().put(true);
        mBrowserExplorerBase.finish();
    }
}

/*
 * Extends BrowserBroadcastReceiver so that each broadcast first stores a fresh AppPrefs in
 * bookmarkDirtyFlag and then runs the base receiver's handling.
 */
package com.elrerex.app.privacygallery;

import android.content.Context;
import android.content.Intent;

import app.core.AppPrefs;

public final class BrowserBroadcastReceiver_ extends BrowserBroadcastReceiver {

    private void initHelper(Context context) {
        bookmarkDirtyFlag = new AppPrefs(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        initHelper(context);
        super.onReceive(context, intent);
    }
}

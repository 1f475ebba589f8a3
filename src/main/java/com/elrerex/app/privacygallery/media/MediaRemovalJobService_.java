/*
 * Generated job service subclass that sets remover to a new AppPrefs before the parent's onCreate
 * runs.
 */
package com.elrerex.app.privacygallery.media;

import android.annotation.TargetApi;

import app.core.AppPrefs;

@TargetApi(21)
public final class MediaRemovalJobService_
    extends MediaRemovalJobService
{


    @Override
    public void onCreate() {
        initRemover();
        super.onCreate();
    }

    private void initRemover() {
        remover = new AppPrefs(this);
    }

}

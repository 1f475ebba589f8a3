package com.elrerex.app.privacygallery.media;

import android.os.Binder;

/**
 * Local binder that hands the bound client its {@link MediaRemovalService}.
 */
public class MediaRemovalBinder extends Binder {

    private final MediaRemovalService service;

    MediaRemovalBinder(MediaRemovalService service) {
        this.service = service;
    }

    public MediaRemovalService getService() {
        return service;
    }
}

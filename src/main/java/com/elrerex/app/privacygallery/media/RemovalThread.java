package com.elrerex.app.privacygallery.media;

import app.log.AppLog;

/**
 * One run of the media-store removal: deletes the rows of hidden images, then of hidden videos.
 */
class RemovalThread extends Thread {

    volatile boolean running = false;
    private final MediaRemovalService service;

    RemovalThread(MediaRemovalService service) {
        super("MediaRemovalThread");
        this.service = service;
    }

    @Override
    public void run() {
        running = true;
        try {
            service.cleanNewImageRecords(service);
            service.cleanVideoMediastore(service);
        } finally {
            running = false;
            AppLog.debug("RemovalThread", "media removal done");
        }
    }
}

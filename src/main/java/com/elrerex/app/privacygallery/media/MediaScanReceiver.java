/*
 * Reacts to media scanner broadcasts by starting the media removal task. It does nothing when
 * MediaUtil reports that removal is unsupported, or when AvailabilityChecks reports the
 * alternative hiding mode as available. Only the scan-finished action starts the task. The start
 * and scan-file actions are only logged.
 */
package com.elrerex.app.privacygallery.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppPrefs;
import com.elrerex.app.privacygallery.AppState;
import com.elrerex.app.privacygallery.util.MediaUtil;
import app.bean.AvailabilityChecks;

import app.log.AppLog;

public class MediaScanReceiver
    extends BroadcastReceiver
{


    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("MediaScanReceiver", "onReceive " + intent.getAction());
        if (MediaUtil.isRemovalUnsupported()) {

            AppLog.debug("MediaScanReceiver", "onReceive: Can't run mediastore removal task - because system is not support.");
            return;
        } else {
            // When this check passes, removal is skipped because hiding is already handled another
            // way.
            if (AvailabilityChecks.isAvailable(context, new AppPrefs(context))) {
                AppLog.debug("MediaScanReceiver", "onReceive: advanded hiding is enabled, don't run media removal task");
                return;
            }
        }

        // The action is compared with equals on getAction, so the intent must carry an action.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){
            AppLog.debug("MediaScanReceiver", "Media scan FINISH event. " + (intent.getData() == null ? "" : intent.getData().getPath()));
            AppLog.debug("MediaScanReceiver", "onReceive: received this event after app launch? " + AppState.appLaunched);
            // This branch only logs. The removal task starts whether or not the app has launched.
            if (!AppState.appLaunched) {
                AppLog.debug("MediaScanReceiver", "onReceive: set media scan comp tag");
            }
            try {
                // A failure to start the service is logged and not rethrown, so onReceive always
                // returns normally.
                MediaRemovalService.startRemovalTask(context);
            } catch (Throwable t) {
                AppLog.error("MediaScanReceiver", "onReceive: start service failed.", t);
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
            AppLog.debug("MediaScanReceiver", "Media scan FILE event");

        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            AppLog.debug("MediaScanReceiver", "Media scan START event");
        }

    }

}

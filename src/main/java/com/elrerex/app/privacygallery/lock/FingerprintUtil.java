/*
 * Checks whether fingerprint unlock can be used and opens the lock screen in its fingerprint
 * variant. isFingerprintReady asks the support-library fingerprint manager about hardware first
 * and enrolled fingerprints second. launchFingerprintVerify opens PatternActivity_ in compare mode
 * with a fingerprint flag and waits for its result.
 */
package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.dialog.TimeLocker;
import app.log.AppLog;

public abstract class FingerprintUtil {

    public static boolean isFingerprintReady(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);

        //check hardware
        boolean hardwarePresent = fingerprintManager.isHardwareDetected();
        AppLog.debug("FingerprintUtil", "hardware is ready? " + hardwarePresent);
        // Returns early, so enrollment is never queried on a device without a sensor.
        if (!hardwarePresent) {
            return false;
        }

        //check if user enrolled fingerprint
        boolean hasEnrolled = fingerprintManager.hasEnrolledFingerprints();
        AppLog.debug("FingerprintUtil", "enrolled fingerprints? " + hasEnrolled);
        return hardwarePresent && hasEnrolled;
    }

    public static void launchFingerprintVerify(Activity activity) {
        AppLog.debug("FingerprintUtil", "verifyFingerprint");
        TimeLocker.prepareLeaveWithoutLock(activity);
        // The caller gets the outcome in its onActivityResult under request code 1315.
        // REORDER_TO_FRONT brings an existing lock-screen instance in the task forward instead of
        // stacking a new one.
        Intent intent = new Intent(activity, PatternActivity_.class);
        intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.ComparePattern);
        intent.putExtra("_Fingerprint_Mode", true);
        intent.putExtra("themeType", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1315);
    }

}

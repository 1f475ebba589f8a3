package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.AppPrefs;

/**
 * Results of the lock screens started from the settings: a newly saved PIN makes the number lock
 * the app's lock, a newly saved pattern the pattern lock; a verified pattern is reported.
 */
public final class LockResultHandler {
    /** NumLockActivity.startSetNewPattern, PatternUtil.startResetPattern, PatternUtil.startVerifyPattern. */
    static final int SET_NUM_LOCK = 123131;
    static final int SET_PATTERN = 1212;
    static final int VERIFY_PATTERN = 1313;

    private LockResultHandler() {
    }

    public static void handleResult(Context context, int requestCode, int resultCode, Intent data, OnVerifiedListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == SET_NUM_LOCK) {
            new AppPrefs(context).getLockType().put(1);
        } else if (requestCode == SET_PATTERN) {
            new AppPrefs(context).getLockType().put(0);
        } else if (requestCode == VERIFY_PATTERN && listener != null) {
            listener.onVerified();
        }
    }

    public interface OnVerifiedListener {
        void onVerified();
    }
}

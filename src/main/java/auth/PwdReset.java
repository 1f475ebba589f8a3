package auth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.lock.PatternActivity;
import com.elrerex.app.privacygallery.lock.PatternInputActivity;

import app.dialog.TimeLocker;
import app.log.AppLog;
import toast.AlertUtil;

/**
 * Resetting a forgotten pattern or PIN: the user proves who they are with the device's own screen
 * lock (the system's confirm-credential screen); on success the lock screen is told
 * (PatternActivity.onPwdResetSuccess / PatternInputActivity.onVerifySuccess) and lets the user set
 * a new one. Without a device screen lock there is nothing to verify with, and the user is told so.
 */
public final class PwdReset {
    private static final String TAG = "PwdReset";
    public static final PwdReset instance = new PwdReset();

    private ActivityResultLauncher<Intent> pending;

    private PwdReset() {
    }

    public void start(Activity activity) {
        KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);
        Intent intent = keyguard == null ? null : keyguard.createConfirmDeviceCredentialIntent(
                activity.getString(R.string.verify_id), activity.getString(R.string.app_name));
        if (intent == null) {
            AppLog.info(TAG, "no device screen lock to verify with");
            AlertUtil.error(activity, activity.getString(R.string.pwd_reset_needs_screen_lock), Toast.LENGTH_LONG).show();
            return;
        }
        if (pending != null) {
            pending.unregister();
        }
        ComponentActivity host = (ComponentActivity) activity;
        pending = host.getActivityResultRegistry().register("auth.PwdReset",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (pending != null) {
                        pending.unregister();
                        pending = null;
                    }
                    AppLog.info(TAG, "device credential result: " + result.getResultCode());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        onVerified(activity);
                    }
                });
        TimeLocker.prepareLeaveWithoutLock(activity);
        pending.launch(intent);
    }

    private static void onVerified(Activity activity) {
        if (activity instanceof PatternActivity) {
            ((PatternActivity) activity).onPwdResetSuccess();
        } else if (activity instanceof PatternInputActivity) {
            ((PatternInputActivity) activity).onVerifySuccess();
        }
    }
}

package alert;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Alert dialogs shared by screens.
 */
public final class AlertUtil {

    private AlertUtil() {
    }

    /**
     * Warns that leaving now interrupts the work in progress: OK leaves the screen (when the
     * context is an activity), Cancel stays.
     */
    public static AlertDialog exitWarningDialog(Context context, String message) {
        return new MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

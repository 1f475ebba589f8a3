package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Plain framework alert dialogs. */
public final class AlertUtil {
    private AlertUtil() {
    }

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** Shows a message with an icon and OK / Cancel buttons. */
    public static AlertDialog showConfirm(Context context, int iconRes, String message,
                                          DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        return newBuilder(context).setIcon(iconRes).setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}

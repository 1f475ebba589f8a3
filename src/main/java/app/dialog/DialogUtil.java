package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain alert dialogs with the warning icon.
 */
public abstract class DialogUtil {

    public static AlertDialog.Builder createIconDialogBuilder(Context context) {
        return new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert);
    }
}

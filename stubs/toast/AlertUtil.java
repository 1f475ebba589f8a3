// Stand-in for the toast/alert helper the app calls as toast.AlertUtil (also imported as
// alert./app.alert./app.util./util.AlertUtil; in the shape of the Toasty library, JitPack only):
// coloured toasts for info, success, warning and error messages, and two plain alert dialogs.
package toast;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AlertUtil {
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");
    private static final int INFO_COLOR = Color.parseColor("#2196F3");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");

    private AlertUtil() {
    }

    public static Toast makeToast(Context context, String message) {
        return makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String message, int duration) {
        return normal(context, message, duration);
    }

    public static Toast normal(Context context, String message, int duration) {
        return styled(context, message, duration, NORMAL_COLOR, null);
    }

    public static Toast info(Context context, String message) {
        return styled(context, message, Toast.LENGTH_SHORT, INFO_COLOR, null);
    }

    public static Toast success(Context context, String message) {
        return styled(context, message, Toast.LENGTH_SHORT, SUCCESS_COLOR, null);
    }

    public static Toast error(Context context, String message, int duration) {
        return styled(context, message, duration, ERROR_COLOR, null);
    }

    /** An error toast shown for the short duration. */
    public static Toast buildError(Context context, String message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    /** A warning toast telling the user that leaving now stops the work in progress. */
    public static Toast exitWarningDialog(Context context, String message) {
        return styled(context, message, Toast.LENGTH_LONG, WARNING_COLOR, null);
    }

    public static Toast withIcon(Context context, String message, Drawable icon) {
        return styled(context, message, Toast.LENGTH_SHORT, NORMAL_COLOR, icon);
    }

    /** A plain alert dialog builder in the app's dialog theme. */
    public static MaterialAlertDialogBuilder newBuilder(Context context) {
        return new MaterialAlertDialogBuilder(context);
    }

    /** Shows a message with an icon and OK / Cancel buttons calling the given listeners. */
    public static AlertDialog showConfirm(Context context, int iconRes, String message,
            DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
        return new MaterialAlertDialogBuilder(context)
                .setIcon(iconRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }

    /**
     * Info, success, warning and error toasts get no icon here, whereas Toasty draws a matching
     * icon beside the message by default; only the background colours follow Toasty's defaults.
     */
    private static Toast styled(Context context, String message, int duration, int color, Drawable icon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 12);
        view.setPadding(padding + padding / 2, padding, padding + padding / 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 24));
        view.setBackground(background);
        if (icon != null) {
            int size = dp(context, 20);
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawablesRelative(icon, null, null, null);
            view.setCompoundDrawablePadding(dp(context, 8));
        }
        toast.setView(view);
        return toast;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

/*
 * Shows one-time tip dialogs, recording each tip as a boolean key in the tips preferences file, so
 * a tip keeps appearing until it is acknowledged.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.dialog.ActionCallback;
import app.dialog.IconUtils;
import com.mikepenz.iconics.typeface.IIcon;
import dialog.StyledDialogBuilder;

public abstract class TipsUtil {

	private static void setTipShown(SharedPreferences prefs, String tip) {
		// apply writes asynchronously, but the in-memory value changes at once, so the next
		// shouldShowTip already sees it.
		prefs.edit().putBoolean(tipKey(tip), true).apply();
	}

	private static String tipKey(String tip) {
		// Keys are namespaced; for example, the tip intro is stored as tips.ak.intro.
		return "tips.ak." + tip;
	}

	private static SharedPreferences tipPrefs(Context ctx) {
		return ctx.getSharedPreferences("tips", Context.MODE_PRIVATE);
	}

	public static boolean shouldShowTip(Context context, String tip) {
		return !tipPrefs(context).getBoolean(tipKey(tip), false);
	}

	public static void markTipShown(Context context, String tip) {
		setTipShown(tipPrefs(context), tip);
	}
	
	public static void showTip(Context context, String tip, int colorPrimary,
			IIcon tipContent, String title, String msg, ActionCallback cb) {
		if (shouldShowTip(context, tip)) {
			StyledDialogBuilder sdb = new StyledDialogBuilder(context);
			sdb.setIcon(IconUtils.getIcon(context, tipContent));
			sdb.setColor(colorPrimary);
			sdb.setTitle(title);
			sdb.setMessage(msg);
			sdb.setPositiveTextRes(android.R.string.ok);
			// Only the positive button has a listener here, so only pressing OK records the tip
			// and runs cb.
			sdb.setPositiveListener((dialog, which) -> {
                markTipShown(context, tip);
                cb.onAction();
            });
			sdb.highlightPositiveButton();
			sdb.setShowDivider(true);
			sdb.show();
		} else {
			// A tip already seen skips the dialog and continues immediately.
			cb.onAction();
		}
	}

}

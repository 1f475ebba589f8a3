/*
 * Exposes showMessage, whose body returns at once without using its arguments.
 */
package app.ui;

import android.app.Activity;

abstract public class MessageUtil {

	public static void showMessage(final Activity sa, String title,
			String msg, long dur) {
	}

}

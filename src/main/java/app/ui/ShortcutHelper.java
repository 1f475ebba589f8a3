package app.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.log.AppLog;

/**
 * Home-screen shortcuts.
 */
public abstract class ShortcutHelper {

    /**
     * Asks the launcher to pin a shortcut (icon and label) that starts the given activity; the
     * shortcut id is the activity's class name, so pinning again updates the same shortcut.
     */
    public static boolean createShortcut(Activity activity, int iconRes, String label, Class<?> target) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            AppLog.info("ShortcutHelper", "pinned shortcuts not supported");
            return false;
        }
        Intent intent = new Intent(activity, target);
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, target.getName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, iconRes))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}

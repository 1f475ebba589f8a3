package compat;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class BuildVersion {
    private BuildVersion() {
    }

    /** Android 13 (Tiramisu) or later. */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}

/*
 * Static checks for a stored tree URI that has a persisted permission, and for the running Android
 * API level.
 */
package app.bean;

import android.content.Context;
import android.os.Build;

import app.core.AppPrefs;
import app.ui.StorageUtil;

public abstract class AvailabilityChecks {

    public static boolean isAvailable(Context context, AppPrefs appPrefs) {
        return ((appPrefs.getTreeUriWithPermissions().get() != null)
                && StorageUtil.hasPersistedUriPermission(context));
    }


    //===================== ANDROID_API Availability checks =========================
    public static boolean isAboveApi28() {
        // P is API 28, so this is true from API 29 up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

}

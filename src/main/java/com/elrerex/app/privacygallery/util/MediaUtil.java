package com.elrerex.app.privacygallery.util;

import android.os.Build;
import android.os.Environment;

/**
 * What the device lets the app do with the media store.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /**
     * From Android 11 on, the rows of other apps' media can be deleted only with all-files access.
     */
    public static boolean isRemovalUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }
}

package com.elrerex.tool.util;

import android.content.Context;

import com.elrerex.app.privacygallery.hide.HM;

import java.util.ArrayList;

import app.log.AppLog;

/**
 * Brings the hidden-folder records (.pg/.cfg1) back in line with the disk once hidden files are
 * found missing: counts and covers are recounted, and folders left empty are dropped.
 */
public class ConfigHelper {

    public static ConfigHelper create(Context context, Object bean) {
        return new ConfigHelper();
    }

    public void removeMissing(Context context, ArrayList<String> missingPaths) {
        if (missingPaths == null || missingPaths.isEmpty()) {
            return;
        }
        AppLog.debug("ConfigHelper", "removeMissing # " + missingPaths.size());
        HM.getInstance(context).fixConfigFolderAttributes();
    }
}

package com.elrerex.app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders (internal and external).
 */
public abstract class CacheManager {
    /** Deletes everything in the cache folders, keeping the folders. */
    public static void clear(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}

package com.elrerex.app.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The image loader's disk cache of decoded pictures.
 */
public abstract class ImageCache {
    /** Must run off the main thread. */
    public static void clear(Context context) {
        Glide.get(context).clearDiskCache();
    }
}

package com.elrerex.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * The thumbnails the image loader keeps in memory.
 */
public abstract class ThumbCache {
    /** May be called from any thread: the memory cache is cleared on the main thread. */
    public static void clear(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Glide.get(app).clearMemory());
    }
}

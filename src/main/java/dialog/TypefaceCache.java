/*
 * Loads each typeface from the app's assets once per asset path and keeps it in a static map
 * shared by all callers for the life of the process.
 */
package dialog;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public abstract class TypefaceCache {
    private static final Map typefaces = new HashMap();

    public static Typeface getTypeface(Context context, String assetPath) {
        Map map = typefaces;
        // Locking the HashMap lets concurrent callers asking for the same path create one Typeface
        // between them.
        synchronized (map) {
            if (!map.containsKey(assetPath)) {
                // If the asset cannot be loaded, createFromAsset throws and nothing is stored, so
                // the next call tries again.
                map.put(assetPath, Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath));
            }
            return (Typeface) map.get(assetPath);
        }
    }
}

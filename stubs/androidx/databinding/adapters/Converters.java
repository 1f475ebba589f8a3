// Stand-in for androidx.databinding.adapters.Converters (databinding-adapters, not served): turns a
// colour bound to a drawable attribute into a drawable.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    private Converters() {
    }

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}

package viewmodel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * The look of a list screen's header and background: {@code theme} 1 is dark, 0 light (the bindings
 * pick the background colour from it); the collapsing toolbar's scrim is the screen's primary
 * colour and the header gets a dark gradient overlay so its text stays readable over a photo.
 */
public class ThemeViewModel {
    public int theme;
    public int lockType;
    private final Activity activity;

    public ThemeViewModel(Activity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    public Drawable getContentScrim() {
        TypedValue value = new TypedValue();
        int color = 0xFF607D8B;
        if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)) {
            color = value.data;
        }
        return new ColorDrawable(color);
    }

    public Drawable getHeaderOverlay() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, theme == 1 ? 0xCC000000 : 0x99000000});
    }
}

package com.elrerex.app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

/**
 * Applies the theme colours to the controls of a screen.
 */
public class ThemeHelper {
    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    public static ThemeHelper create(Context context) {
        return new ThemeHelper(context);
    }

    /**
     * Tints the check boxes, switches and progress bars under root with the primary colour
     * (accent for progress). The three flags skip, in order, the check marks, the progress bars
     * and the background of root; a background of -1 leaves it. Returns {primary, accent}.
     */
    public int[] applyColors(ViewGroup root, boolean skipChecks, boolean skipProgress, boolean skipBackground,
                             int primary, int accent, int background, int text) {
        if (!skipBackground && background != -1 && root != null) {
            root.setBackgroundColor(background);
        }
        tint(root, skipChecks, skipProgress, primary, accent);
        return new int[]{primary, accent};
    }

    private void tint(View view, boolean skipChecks, boolean skipProgress, int primary, int accent) {
        if (view instanceof CompoundButton && !skipChecks) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(primary));
        } else if (view instanceof ProgressBar && !skipProgress) {
            ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(accent));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), skipChecks, skipProgress, primary, accent);
            }
        }
    }
}

/*
 * Resolves theme attributes and color resources to ARGB ints and derives variants from them: a
 * copy at 0x66 alpha, a blend toward white, and a channel-scaled darker color, plus ColorDrawable
 * wrappers around them.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

public abstract class ColorUtil {

    public static int getPrimaryColor(Context ctx) {
        return resolveThemeAttr(ctx, android.R.attr.colorPrimary);
    }

    public static int resolveThemeAttr(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so attribute references are followed, and typedValue.data is
        // returned as the color.
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.data;
    }

    public static int getColorValue(Context context, int colorResId) {
        return androidx.core.content.ContextCompat.getColor(context, colorResId);
    }

    public static int toTranslucent(int colorValue) {
        // toHexString keeps only the RGB bits, so any alpha in colorValue is replaced: 0xFF112233
        // becomes #112233 and then #66112233.
        String hexColor = toHexString(colorValue);
        if (hexColor.startsWith("#")) {
            hexColor = hexColor.substring(1);
        }
        // set alpha 0x66 (40%)
        return Color.parseColor("#" + "66" + hexColor);
    }

    public static ColorDrawable toColorDrawable(int oriColor) {
        return new ColorDrawable(toTranslucent(oriColor));
    }

    public static ColorDrawable getColorDrawable(Context context, int colorResId) {
        return new ColorDrawable(getColorValue(context, colorResId));
    }

    public static ColorDrawable getTranslucentDrawable(Context context, int colorResId) {
        return toColorDrawable(getColorValue(context, colorResId));
    }

    public static String toHexString(int colorValue) {
        // The mask drops alpha and %06X zero-pads, so 0x0000FF prints as #0000FF.
        return String.format("#%06X", (0xFFFFFF & colorValue));
    }

    public static int lightenColor(int color, float factor) {
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        // Each channel becomes c*(1-factor)+255*factor; for example, r=100 with factor 0.5 gives
        // 177.5, truncated to 177. A factor of 0 keeps the color, 1 gives white, and alpha is
        // unchanged.
        int nr = (int) ((r * (1.0f - factor) / 255.0f + factor) * 255.0f);
        int ng = (int) ((g * (1.0f - factor) / 255.0f + factor) * 255.0f);
        int nb = (int) ((b * (1.0f - factor) / 255.0f + factor) * 255.0f);
        return Color.argb(Color.alpha(color), nr, ng, nb);
    }

    /**
     * Darker
     *
     * @param color color
     * @param ratio 0.0 ~ 1.0
     */
    public static int scaleColor(int color, float ratio) {
        final int alpha = Color.alpha(color);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // Each channel is multiplied and truncated, e.g. 200*0.5 gives 100; Math.max only clamps
        // the negative results of a negative ratio.
        final int newRed = Math.max((int) (red * ratio), 0);
        final int newGreen = Math.max((int) (green * ratio), 0);
        final int newBlue = Math.max((int) (blue * ratio), 0);
        return Color.argb(alpha, newRed, newGreen, newBlue);
    }

}

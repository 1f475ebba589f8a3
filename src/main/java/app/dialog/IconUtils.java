package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.utils.IconicsDrawableExtensionsKt;

/**
 * Drawables made from icon-font glyphs (Iconics), sized and coloured for where they are shown.
 */
public final class IconUtils {
    private IconUtils() {
    }

    public static Drawable createIcon(Context ctx, IIcon icon, int color, int sizeDp) {
        IconicsDrawable drawable = new IconicsDrawable(ctx, icon);
        IconicsDrawableExtensionsKt.setColorInt(drawable, color);
        IconicsDrawableExtensionsKt.setSizePx(drawable, dp(ctx, sizeDp));
        return drawable;
    }

    /** A menu or toolbar icon (24dp) in the given colour. */
    public static Drawable getIcon(Context ctx, IIcon icon, int color) {
        return createIcon(ctx, icon, color, 24);
    }

    /** A 24dp white icon. */
    public static Drawable getIcon(Context ctx, IIcon icon) {
        return createIcon(ctx, icon, Color.WHITE, 24);
    }

    /** The large white icon in a dialog's coloured header (48dp). */
    public static Drawable getDialogIcon(Context ctx, IIcon icon) {
        return createIcon(ctx, icon, Color.WHITE, 48);
    }

    /** The same as the dialog icon, for the MaterialDialogUtil dialogs. */
    public static Drawable iconDrawable(Context ctx, IIcon icon) {
        return getDialogIcon(ctx, icon);
    }

    /** A small white icon for a toast (20dp). */
    public static Drawable getToastIcon(Context ctx, IIcon icon) {
        return createIcon(ctx, icon, Color.WHITE, 20);
    }

    /** A smaller white icon for a dialog header (32dp). */
    public static Drawable iconDrawableSmall(Context ctx, IIcon icon) {
        return createIcon(ctx, icon, Color.WHITE, 32);
    }

    /** An icon of sizeDp with paddingDp inside, in the colour at the given opacity (0..1). */
    public static IconicsDrawable createIcon(Context ctx, IIcon icon, int color, float alpha, int sizeDp, int paddingDp) {
        IconicsDrawable drawable = new IconicsDrawable(ctx, icon);
        IconicsDrawableExtensionsKt.setColorInt(drawable, color);
        IconicsDrawableExtensionsKt.setSizePx(drawable, dp(ctx, sizeDp));
        drawable.setPaddingPx(dp(ctx, paddingDp));
        drawable.setAlpha(Math.round(alpha * 255));
        return drawable;
    }

    /** A white icon of sizeDp with paddingDp inside. */
    public static IconicsDrawable createIconDrawable(Context ctx, IIcon icon, int sizeDp, int paddingDp) {
        return createIcon(ctx, icon, Color.WHITE, 1.0f, sizeDp, paddingDp);
    }

    /** Like createIconDrawable; with the flag set the icon is drawn with a dark shadow under it. */
    public static IconicsDrawable createIconDrawableWithFlag(Context ctx, IIcon icon, int sizeDp, int paddingDp, boolean withShadow) {
        IconicsDrawable drawable = createIconDrawable(ctx, icon, sizeDp, paddingDp);
        if (withShadow) {
            drawable.setShadowRadiusPx(dp(ctx, 1));
            drawable.setShadowDxPx(dp(ctx, 1));
            drawable.setShadowDyPx(dp(ctx, 1));
            drawable.setShadowColorInt(0x80000000);
        }
        return drawable;
    }

    /** A 24dp icon in the colour, drawn in disabledColor while its view or menu item is disabled. */
    public static Drawable stateIconDrawable(Context ctx, IIcon icon, int color, int disabledColor) {
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, getIcon(ctx, icon, disabledColor));
        states.addState(new int[]{}, getIcon(ctx, icon, color));
        return states;
    }

    private static int dp(Context ctx, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }
}

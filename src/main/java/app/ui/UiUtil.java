package app.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;
import android.util.TypedValue;
import android.util.DisplayMetrics;
import android.content.Context;
import android.content.Intent;

/**
 * UI helpers shared by the screens.
 */
public final class UiUtil {
    private UiUtil() {
    }

    /**
     * Starts the app again from its launcher screen in a fresh task (which shows the lock screen)
     * and finishes the calling activity.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The colour of a media type as six hex digits (RRGGBB): 0 images, 1 videos, anything else
     * (all media, special folders) the third colour.
     */
    public static String getMediaTypeColorHex(int mediaType) {
        switch (mediaType) {
            case 0:
                return "1E88E5";
            case 1:
                return "E53935";
            default:
                return "00897B";
        }
    }

    public static String getThemeColor(int mediaType) {
        return getMediaTypeColorHex(mediaType);
    }

    /** The screen size in pixels: {width, height}. */
    public static float[] getScreenSizePx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels};
    }

    public static float dipToPixels(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int dipToPixels(Context context, int dip) {
        return Math.round(dipToPixels(context, (float) dip));
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Makes child the only visible child of parent (the others are hidden, GONE). */
    public static void showOnlyChild(ViewGroup parent, View child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            v.setVisibility(v == child ? View.VISIBLE : View.GONE);
        }
    }

    /** True when child is visible and no child after it in parent is. */
    public static boolean isLastVisibleChild(ViewGroup parent, View child) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Makes view the only visible one of views (the others are hidden, GONE); nulls are skipped. */
    public static void setOnlyViewVisible(View[] views, View view) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                v.setVisibility(v == view ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** dp to pixels with the system display density. */
    public static int toPixels(int dip) {
        return Math.round(dip * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Fades view in (VISIBLE) or out (INVISIBLE / GONE, set when the fade ends) over durationMs.
     */
    public static void animateFade(final View view, int durationMs, final int visibility) {
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(durationMs).setListener(null).start();
        } else {
            view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * What imageView shows as a bitmap, or a bitmap of its size (at least 1x1) filled with the
     * colour colorRes when it shows nothing that can be drawn.
     */
    public static android.graphics.Bitmap getBitmapOrPlaceholder(android.widget.ImageView imageView, int colorRes) {
        android.graphics.drawable.Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null) {
            return ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, imageView == null ? 1 : imageView.getWidth());
        int height = Math.max(1, imageView == null ? 1 : imageView.getHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else if (imageView != null) {
            canvas.drawColor(androidx.core.content.ContextCompat.getColor(imageView.getContext(), colorRes));
        }
        return bitmap;
    }

    /** Every view under group that is not itself a ViewGroup, depth first. */
    public static java.util.ArrayList getLeafViews(ViewGroup group) {
        java.util.ArrayList leaves = new java.util.ArrayList();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                leaves.addAll(getLeafViews((ViewGroup) child));
            } else {
                leaves.add(child);
            }
        }
        return leaves;
    }

    /** The icon of a media type: 0 images, 1 videos (anything else shows the image icon). */
    public static int getMediaTypeIcon(int mediaType) {
        return mediaType == 1 ? com.elrerex.app.privacygallery.R.drawable.ic_video : com.elrerex.app.privacygallery.R.drawable.ic_image;
    }

    /** The screen size in dp: {width, height}. */
    public static float[] getScreenSizeDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new float[]{dm.widthPixels / dm.density, dm.heightPixels / dm.density};
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dipToPixels(context, dp));
    }

    /** dp to pixels with the device's display density (for code that has no context at hand). */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                android.content.res.Resources.getSystem().getDisplayMetrics()));
    }

    /** The longer side of the activity's screen, in pixels. */
    public static int getMaxScreenDimension(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Sets view's bottom margin to marginDp (dp); views without margin parameters are left alone. */
    public static void setBottomMargin(View view, int marginDp) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.bottomMargin = dpToPx(view.getContext(), marginDp);
            view.setLayoutParams(lp);
        }
    }

    /**
     * A drawable callback for an action bar background: redraws run through the activity's window and
     * scheduled frames through handler.
     */
    public static android.graphics.drawable.Drawable.Callback createDrawableCallback(final Context context, final android.os.Handler handler) {
        return new android.graphics.drawable.Drawable.Callback() {
            @Override
            public void invalidateDrawable(android.graphics.drawable.Drawable who) {
                if (context instanceof Activity && ((Activity) context).getWindow() != null) {
                    ((Activity) context).getWindow().getDecorView().invalidate();
                }
            }

            @Override
            public void scheduleDrawable(android.graphics.drawable.Drawable who, Runnable what, long when) {
                handler.postAtTime(what, when);
            }

            @Override
            public void unscheduleDrawable(android.graphics.drawable.Drawable who, Runnable what) {
                handler.removeCallbacks(what);
            }
        };
    }

    /**
     * Gives the activity's action bar a background of color, cross-fading from the previous
     * background when there is one. Returns the new background, to pass back as previous next time.
     */
    public static android.graphics.drawable.Drawable tintBackground(Activity activity, android.graphics.drawable.Drawable previous,
                                                                    int color, android.graphics.drawable.Drawable.Callback callback) {
        android.graphics.drawable.Drawable next = new android.graphics.drawable.ColorDrawable(color);
        android.graphics.drawable.Drawable shown = next;
        if (previous != null) {
            android.graphics.drawable.TransitionDrawable fade = new android.graphics.drawable.TransitionDrawable(
                    new android.graphics.drawable.Drawable[]{previous, next});
            fade.setCallback(callback);
            fade.startTransition(200);
            shown = fade;
        } else {
            next.setCallback(callback);
        }
        if (activity instanceof androidx.appcompat.app.AppCompatActivity
                && ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(shown);
        }
        return next;
    }
}

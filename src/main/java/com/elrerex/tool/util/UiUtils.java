package com.elrerex.tool.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.core.AppPrefs;
import app.ui.UiUtil;

/**
 * Window and bar colouring for the framework-themed screens (the settings).
 */
public abstract class UiUtils {

    /** Colours the action bar with the app's theme colour. */
    public static void applyStyle(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            int color = Color.parseColor("#" + UiUtil.getThemeColor(new AppPrefs(activity).getThemeColor().get()));
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** Paints the status and navigation bars (and the given stand-in views, if any) in the colour. */
    public static void tintSystemBars(Activity activity, View statusBarView, int color, View navigationBarView) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }

    /** Lets the window draw the system bars' backgrounds itself, not translucent. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}

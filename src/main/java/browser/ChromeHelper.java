package browser;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Finds the browser that opens Custom Tabs.
 */
public final class ChromeHelper {

    private ChromeHelper() {
    }

    /**
     * The package of the default browser if it supports Custom Tabs, else of another installed
     * one that does; null when none does.
     */
    public static String getCustomTabsPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}

package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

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
        List<String> packages = new ArrayList<>();
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(serviceIntent, 0)) {
            if (info.serviceInfo != null && !packages.contains(info.serviceInfo.packageName)) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return CustomTabsClient.getPackageName(context, packages);
    }
}

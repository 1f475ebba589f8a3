package app.dialog;

import android.os.Build;
import android.os.Environment;

/**
 * System and device checks the app asks for in many places.
 */
public abstract class SystemUtil {

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * The platform features the callers gate on (persisted tree URI grants, shared-element
     * transitions, elevation) came with Lollipop.
     */
    public static boolean isFeatureEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Index 0: external storage is present; index 1: it is writable.
     */
    public static boolean[] getStorageState() {
        String state = Environment.getExternalStorageState();
        boolean writable = Environment.MEDIA_MOUNTED.equals(state);
        boolean present = writable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        return new boolean[] {present, writable};
    }

    /** True once the activity is finishing or destroyed, when loaders like Glide must not start for it. */
    public static boolean isActivityDestroyed(android.app.Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isGifFile(String path) {
        return path != null && path.toLowerCase(java.util.Locale.ROOT).endsWith(".gif");
    }

    public static String getBasicDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isWifiConnected(android.net.ConnectivityManager connectivityManager) {
        android.net.Network network = connectivityManager.getActiveNetwork();
        android.net.NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The device's IPv4 address on the local network, or 127.0.0.1 when it has none.
     */
    public static String getIpAddress() {
        try {
            for (java.net.NetworkInterface nif : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            android.util.Log.e("SystemUtil", "getIpAddress failed", e);
        }
        return "127.0.0.1";
    }

    /**
     * The text of an asset file (UTF-8); empty when it can't be read.
     */
    public static String getAssetFile(android.content.Context context, String assetName) {
        try (java.io.InputStream in = context.getAssets().open(assetName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            android.util.Log.e("SystemUtil", "getAssetFile: can't read " + assetName, e);
            return "";
        }
    }

    /**
     * {width, height} of an image file read from its header, or null when it isn't an image.
     */
    public static int[] readImageSize(String filePath) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * A content URI for a file: its media-store entry when it has one, else the app's
     * FileProvider.
     */
    public static android.net.Uri getContentUri(android.content.Context context, java.io.File file) {
        android.net.Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (android.database.Cursor cursor = context.getContentResolver().query(images,
                new String[]{android.provider.MediaStore.Images.Media._ID},
                android.provider.MediaStore.Images.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return android.content.ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        } catch (Throwable e) {
            android.util.Log.e("SystemUtil", "getContentUri: media store lookup failed", e);
        }
        return androidx.core.content.FileProvider.getUriForFile(context, "com.elrerex.app.privacygallery.provider", file);
    }

    /**
     * Opens the video in the system player through the app's FileProvider.
     */
    public static void playVideo(android.content.Context context, String filePath, String mimeType) {
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(context,
                "com.elrerex.app.privacygallery.provider", new java.io.File(filePath));
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, android.text.TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.util.Log.e("SystemUtil", "playVideo: no player for " + mimeType, e);
        }
    }

    /**
     * The app's page in the Play Store app, or on the Play Store web site when the app is missing.
     */
    public static void openInPlayStore(android.content.Context context, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Whether the package is installed on this device. */
    public static boolean isInstalled(android.content.Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether runtime permissions are asked for on this Android version (6.0 and later). */
    public static boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /** Like openInPlayStore, telling the store where the user came from (referrer). */
    public static void openPlayStoreWithReferrer(android.content.Context context, String packageName, String referrer) {
        String query = "?id=" + packageName + "&referrer=utm_source%3D" + android.net.Uri.encode(referrer);
        try {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details" + query)));
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details" + query)));
        }
    }

    /** An explicit intent for the (first) service the package declares, or null when it declares none. */
    public static android.content.Intent getServiceIntent(android.content.Context context, String packageName) {
        try {
            android.content.pm.PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, android.content.pm.PackageManager.GET_SERVICES);
            if (info.services == null || info.services.length == 0) {
                return null;
            }
            return new android.content.Intent().setClassName(packageName, info.services[0].name);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Opens url in a custom tab whose toolbar has the given colour (a browser when tabs are unavailable). */
    public static void openUrl(android.content.Context context, int toolbarColor, String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        try {
            new androidx.browser.customtabs.CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(new androidx.browser.customtabs.CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(toolbarColor).build())
                    .build().launchUrl(context, uri);
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * With {@code useEnglish} the activity's resources switch to English, whatever the device
     * language; otherwise they keep the device's.
     */
    public static void setEnglishLocale(android.app.Activity activity, boolean useEnglish) {
        if (!useEnglish) {
            return;
        }
        android.content.res.Resources res = activity.getResources();
        android.content.res.Configuration config = new android.content.res.Configuration(res.getConfiguration());
        config.setLocale(java.util.Locale.ENGLISH);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}

package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import group.pals.android.lib.ui.lockpattern.widget.v2.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.tumblr.TumblrUtil;
import searchservice.ImageSearchServer;
import similarimages.SimilarImagesViewModel;
import standin.tumblr.TumblrStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: does what the device and the user would do, nothing more. The device
 * has a few photos on its storage and its media store (stubs.media.MediaStoreProvider); Android
 * starts the launcher activity named in the manifest; the user follows the lock screen it opens
 * (draws a new pattern twice on the first run, then a wrong and the right pattern on the next
 * start). Each screen's texts are printed and a screenshot is saved under target/.
 *
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private static final int[] PATTERN = {0, 3, 6, 7, 8};
    private static final int[] WRONG_PATTERN = {2, 1, 0, 4};
    private int shot = 0;
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    @Test
    public void start() throws Exception {
        // The device has its shared storage volume, with a few photos on it.
        ShadowEnvironment.addExternalDir("emulated-0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("storage: " + Environment.getExternalStorageDirectory());
        putPhoto("DCIM/Camera/IMG_0001.png", Color.rgb(200, 80, 60));
        putPhoto("DCIM/Camera/IMG_0002.png", Color.rgb(60, 120, 200));
        putPhoto("Pictures/Holiday/beach.png", Color.rgb(240, 200, 90));
        Robolectric.setupContentProvider(stubs.media.MediaStoreProvider.class, "media");
        // The device's package manager knows which package runs under the app's uid.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // Android creates the providers the manifest declares when the app's process starts
        // (androidx.startup's, which registers the icon fonts).
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");
        // The network: the image-search service and Tumblr can't be reached; local stand-ins on this machine take their
        // place, and the app's settings point its base URLs at them.
        ImageSearchServer search = new ImageSearchServer(0).startServer();
        app.getSharedPreferences(SimilarImagesViewModel.SETTINGS_FILE, 0).edit()
                .putString(SimilarImagesViewModel.SERVICE_BASE_URL_KEY, search.baseUrl()).commit();
        TumblrStandInServer tumblr = new TumblrStandInServer(0);
        tumblr.start();
        System.setProperty(TumblrUtil.OAUTH_BASE_URL, tumblr.getBaseUrl());
        System.setProperty(TumblrUtil.API_BASE_URL, tumblr.getBaseUrl() + "/v2");
        System.setProperty(TumblrUtil.CONSUMER_KEY, TumblrStandInServer.CONSUMER_KEY);
        System.setProperty(TumblrUtil.CONSUMER_SECRET, TumblrStandInServer.CONSUMER_SECRET);

        System.out.println("=== First start");
        Activity launcher = startLauncher();
        Activity lock = followLock(launcher);
        PatternView grid = lock.findViewById(R.id.alp_lpa_lockPattern);
        draw(grid, PATTERN);
        lock.findViewById(R.id.alp_lpa_button_confirm).performClick();
        show("pattern drawn once, Continue pressed", lock);
        draw(grid, PATTERN);
        show("pattern drawn again", lock);
        lock.findViewById(R.id.alp_lpa_button_confirm).performClick();
        returnResult(launcher, lock);
        show("after the pattern is saved", launcher);
        tap(launcher, "Visible");
        show("the first-run tip tapped away", launcher);
        tap(launcher, "Visible");
        show("the Visible tab tapped", launcher);

        System.out.println("=== Next start");
        Activity launcher2 = startLauncher();
        Activity lock2 = followLock(launcher2);
        PatternView grid2 = lock2.findViewById(R.id.alp_lpa_lockPattern);
        draw(grid2, WRONG_PATTERN);
        show("a wrong pattern drawn", lock2);
        draw(grid2, PATTERN);
        returnResult(launcher2, lock2);
        show("after the right pattern", launcher2);
        search.stop();
        tumblr.stop();
    }

    /** Android starts the launcher activity that the manifest names. */
    private Activity startLauncher() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        ShadowLooper.idleMainLooper();
        show("launcher " + cls.getSimpleName(), activity);
        return activity;
    }

    /**
     * Android opens the screens the launcher started for a result, in order: the system's
     * all-files-access page (the user allows access and comes back), then the app's lock screen.
     */
    private Activity followLock(Activity from) throws ClassNotFoundException {
        ShadowActivity launcher = Shadows.shadowOf(from);
        ShadowActivity.IntentForResult next = launcher.peekNextStartedActivityForResult();
        while (next != null && next.intent.getComponent() == null) {
            launcher.getNextStartedActivityForResult();
            System.out.println("--- system screen " + next.intent.getAction() + ": the user allows it and goes back");
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(next.intent.getAction())
                    || Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION.equals(next.intent.getAction())) {
                allowAllFilesAccess();
            }
            launcher.receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            next = launcher.peekNextStartedActivityForResult();
        }
        Intent intent = next.intent;
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controllers.get(from).pause().stop(); // the lock screen covers the launcher
        Activity lock = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        show("lock screen " + cls.getSimpleName(), lock);
        return lock;
    }

    /** Android hands the finished screen's result back to the activity that asked for it. */
    private void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity shadow = Shadows.shadowOf(finished);
        System.out.println("lock screen finished: " + finished.isFinishing() + ", result " + shadow.getResultCode());
        Shadows.shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        controllers.get(caller).restart().resume().postResume(); // and the launcher is back in front
        ShadowLooper.idleMainLooper();
    }

    /** The user's finger taps the screen where the given text shows (whatever lies on top gets it). */
    private static void tap(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        View view = find(decor, text);
        if (view == null) {
            throw new AssertionError("nothing on the screen shows \"" + text + "\"");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's finger over the grid, through the centres of the given dots (0..8). */
    private static void draw(PatternView view, int... dots) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3) * w + w / 2;
            float y = (dots[i] / 3) * h + h / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float x = (dots[dots.length - 1] % 3) * w + w / 2;
        float y = (dots[dots.length - 1] / 3) * h + h / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length * 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void show(String what, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        settle(decor);
        System.out.println("--- " + what);
        System.out.print(texts(decor, new StringBuilder()));
        try {
            File out = new File(buildDir(), "start-" + (++shot) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } catch (IOException e) {
            System.out.println("screenshot failed: " + e);
        }
    }

    /** The screen as the user sees it once the app's background work has shown its results. */
    private static void settle(View decor) {
        String last = null;
        long stableSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String now = texts(decor, new StringBuilder()).toString();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1500) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** The build's output folder (target/): where the build put the app's resource package. */
    private static File buildDir() {
        java.util.Properties config = new java.util.Properties();
        try (java.io.InputStream in = StartExample.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
            return new File(config.getProperty("android_resource_apk")).getParentFile();
        } catch (IOException | RuntimeException e) {
            return new File("target");
        }
    }

    /** The user's switch on the system's "all files access" page for this app. */
    private static void allowAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** A photo on the device's storage. */
    private static void putPhoto(String path, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

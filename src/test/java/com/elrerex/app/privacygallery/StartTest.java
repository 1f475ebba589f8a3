/*
 * Drives the app's start-up under Robolectric the way Android would: each test builds the launcher
 * activity named by the manifest's launch intent, takes the lock screen it started for a result,
 * opens that screen while the launcher is paused and stopped, feeds it touches or clicks, then
 * hands its result back and resumes the launcher. The controllers map ties each opened activity to
 * its controller so that open, answer and the @After teardown can drive lifecycles. Prefs go
 * through fresh AppPrefs objects over the one application, so a value put before startLauncher is
 * what the launcher reads.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.core.AppPrefs;
import com.elrerex.app.privacygallery.lock.NumLockActivity_;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.v2.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start as Android runs it: the launcher from the manifest opens the lock screen chosen by the
 * pref lockType, and the lock screen's answer logs the user in (or opens the decoy mode).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Dots are numbered 0..8 row by row, so {0, 3, 6, 7} runs down the left column, then one step
     * right along the bottom row.
     */
    private static final int[] PATTERN = {0, 3, 6, 7};
    private Application app;

    @Before
    public void device() {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated-0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int uid = app.getApplicationInfo().uid;
        // Maps the app's uid to its package name, so code asking the package manager which package
        // owns the uid gets this app.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        // Grants the all-files-access app op before any test, so the tests can treat the
        // launcher's first started-for-result activity as the lock screen instead of stepping
        // through a system page first.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The screens a test opened go away with it (they leave the event bus). */
    @After
    public void closeScreens() {
        // Every activity a test opened through startLauncher or open is torn down, including ones
        // already stopped or finished.
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            try {
                // The catch sits inside the loop, so one controller that throws does not keep the
                // others from being destroyed.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself may refuse a second stop
            }
        }
    }

    /**
     * A new AppPrefs on each call reads the application's current values, so writes made by the
     * activities are seen by later asserts.
     */
    private AppPrefs prefs() {
        return new AppPrefs(app);
    }

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Activity startLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        // Idling runs the work the launcher posted while starting, so its request for the lock
        // screen is recorded before lockRequest reads it.
        ShadowLooper.idleMainLooper();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private static ShadowActivity.IntentForResult lockRequest(Activity launcher) {
        // This consumes the recorded request, so a second call returns the next one or null; the
        // first test relies on that null to show no further lock was asked for.
        return Shadows.shadowOf(launcher).getNextStartedActivityForResult();
    }

    /** Android stops the launcher while the lock screen it started is on top. */
    private Activity open(Activity launcher, ShadowActivity.IntentForResult request) throws Exception {
        // The launcher is paused and stopped before the lock is built, the order Android uses when
        // one screen covers another; answer restarts it later.
        controllers.get(launcher).pause().stop();
        Class<? extends Activity> cls = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the request's own intent passes on the extras the launcher or settings put
        // in it.
        ActivityController<? extends Activity> lock = Robolectric.buildActivity(cls, request.intent).setup();
        ShadowLooper.idleMainLooper();
        controllers.put(lock.get(), lock);
        return lock.get();
    }

    /** The lock screen's result reaches the launcher, which then comes back to the front. */
    private void answer(Activity launcher, ShadowActivity.IntentForResult request, Activity lock) {
        // Uses the code and intent the lock screen set as its result; this must come before the
        // resume below, since Android delivers a result before the caller resumes.
        Shadows.shadowOf(launcher).receiveResult(request.intent, Shadows.shadowOf(lock).getResultCode(),
                Shadows.shadowOf(lock).getResultIntent());
        controllers.get(launcher).restart().resume().postResume();
        ShadowLooper.idleMainLooper();
    }

    private static void draw(Activity lock, int... dots) {
        PatternView view = lock.findViewById(R.id.alp_lpa_lockPattern);
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        // Runs dots.length + 1 times: DOWN on the first dot, MOVE on each later one, and a final
        // UP that Math.min keeps on the last dot. With a 300x300 grid, w = h = 100 and dot 7 lands
        // at x = 1*100 + 50 = 150, y = 2*100 + 50 = 250. An empty dots array throws, since the
        // index becomes -1.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, (dot % 3) * w + w / 2, (dot / 3) * h + h / 2, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity lock, String digits) {
        int[] ids = {R.id.v_num_0, R.id.v_num_1, R.id.v_num_2, R.id.v_num_3, R.id.v_num_4,
                R.id.v_num_5, R.id.v_num_6, R.id.v_num_7, R.id.v_num_8, R.id.v_num_9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit into its index in ids; any non-digit gives an out-of-range
            // index and throws.
            lock.findViewById(ids[c - '0']).performClick();
        }
    }

    private static String sha1(int... dots) {
        List<PatternView.Cell> cells = new ArrayList<>();
        for (int dot : dots) {
            // Row is dot / 3 and column dot % 3, the same layout draw uses, so the hash equals the
            // one stored for a drawn pattern; dot 7 becomes row 2, column 1.
            cells.add(PatternView.Cell.of(dot / 3, dot % 3));
        }
        return LockPatternUtils.patternToSha1(cells);
    }

    /** The tabs show unless the launcher is in its decoy mode. */
    private static boolean tabsShown(Activity launcher) {
        return launcher.findViewById(R.id.v_tabs).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartCreatesAPatternAndShowsTheFolderList() throws Exception {
        Activity launcher = startLauncher();
        ShadowActivity.IntentForResult request = lockRequest(launcher);
        // With no saved pattern, the launcher is expected to request the set-pattern screen with
        // code 1212.
        assertEquals(1212, request.requestCode);
        Activity lock = open(launcher, request);
        // Setting takes the pattern twice, with a confirm click after each drawing.
        draw(lock, PATTERN);
        lock.findViewById(R.id.alp_lpa_button_confirm).performClick();
        draw(lock, PATTERN);
        lock.findViewById(R.id.alp_lpa_button_confirm).performClick();
        answer(launcher, request, lock);

        assertEquals(sha1(PATTERN), prefs().getSavedPattern().get());
        assertFalse(launcher.isFinishing());
        assertNull(lockRequest(launcher));
        assertTrue(tabsShown(launcher));
    }

    @Test
    public void laterStartRefusesAWrongPatternAndLetsTheRightOneIn() throws Exception {
        // Storing the hash first makes the launcher ask for verification, code 1313, instead of
        // setting.
        prefs().getSavedPattern().put(sha1(PATTERN));
        Activity launcher = startLauncher();
        ShadowActivity.IntentForResult request = lockRequest(launcher);
        assertEquals(1313, request.requestCode);
        Activity lock = open(launcher, request);

        // A wrong pattern must leave the lock open; no confirm click follows the right one, as
        // verifying finishes on the drawing alone.
        draw(lock, 2, 1, 0, 4);
        assertFalse(lock.isFinishing());
        draw(lock, PATTERN);
        answer(launcher, request, lock);

        assertFalse(launcher.isFinishing());
        assertTrue(tabsShown(launcher));
    }

    @Test
    public void pinLockIsSetThenVerified() throws Exception {
        // lockType 1 selects the PIN screen: code 131 to set a PIN on the first start, 121 to
        // verify it on the next.
        prefs().getLockType().put(1);
        Activity first = startLauncher();
        ShadowActivity.IntentForResult set = lockRequest(first);
        assertEquals(131, set.requestCode);
        Activity setPin = open(first, set);
        type(setPin, "4711");
        setPin.findViewById(R.id.v_btn).performClick();
        type(setPin, "4711");
        setPin.findViewById(R.id.v_btn).performClick();
        answer(first, set, setPin);
        assertFalse(first.isFinishing());

        Activity next = startLauncher();
        ShadowActivity.IntentForResult verify = lockRequest(next);
        assertEquals(121, verify.requestCode);
        Activity verifyPin = open(next, verify);
        type(verifyPin, "4712");
        assertFalse(verifyPin.isFinishing());
        // Clears the wrong digits so the next four are taken as a fresh entry.
        verifyPin.findViewById(R.id.v_clear).performClick();
        type(verifyPin, "4711");
        answer(next, verify, verifyPin);
        assertFalse(next.isFinishing());
        assertTrue(tabsShown(next));
    }

    @Test
    public void decoyPinSetInSettingsOpensTheDecoyMode() throws Exception {
        prefs().getLockType().put(1);
        // A regular PIN of 4711 is saved, so the decoy PIN 1234 has to be told apart from it.
        prefs().getSavedNumLock().put(4711);
        PrefActivity_ settings = SettingsTest.openSettings();
        SettingsTest.click(settings, "fakeModeEnabled");
        ShadowActivity.IntentForResult setFake = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("setNewPatternForFakeMode", setFake.intent.getStringExtra("type"));
        // Built from the intent settings started, outside the controllers map, so teardown does
        // not touch it.
        Activity setPin = Robolectric.buildActivity(NumLockActivity_.class, setFake.intent).setup().get();
        type(setPin, "1234");
        setPin.findViewById(R.id.v_btn).performClick();
        type(setPin, "1234");
        setPin.findViewById(R.id.v_btn).performClick();
        assertTrue(setPin.isFinishing());

        Activity launcher = startLauncher();
        ShadowActivity.IntentForResult verify = lockRequest(launcher);
        Activity pin = open(launcher, verify);
        type(pin, "1234");
        // The result is read before answer passes it to the launcher; the test expects 8 for the
        // decoy PIN.
        assertEquals(8, Shadows.shadowOf(pin).getResultCode());
        answer(launcher, verify, pin);

        assertFalse(launcher.isFinishing());
        // the resumed launcher checks for changes on a background thread, which then enters the decoy mode on the UI thread
        for (long end = System.currentTimeMillis() + 5000; tabsShown(launcher) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(tabsShown(launcher));

        TabLayout tabs = launcher.findViewById(R.id.v_tabs);
        tabs.getTabAt(0).select(); // the list was left on its visible tab
        long t = SystemClock.uptimeMillis();
        // A swipe in window pixels from x = 300 to x = 20 at y = 300 over 40 ms, moving 280 px to
        // the left, sent to the whole activity.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 300, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 300, 0));
        ShadowLooper.idleMainLooper();
        assertTrue("a swipe to the left leaves the decoy on the visible folders", ((FolderListActivity) launcher).showingVisible);
    }
    @Test
    public void fingerprintChosenInSettingsIsAskedForAtTheNextStart() throws Exception {
        // The fingerprint feature, detected hardware and one enrolled fingerprint are set before
        // opening settings, so the lock chooser has a fingerprint choice to click.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        PrefActivity_ settings = SettingsTest.openSettings();
        SettingsTest.click(settings, "select_lock");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.v_fingerprint).performClick();
        assertEquals(2, (int) prefs().getLockType().get());

        Activity launcher = startLauncher();
        ShadowActivity.IntentForResult request = lockRequest(launcher);
        // With lockType 2 the launcher is expected to request code 1315.
        assertEquals(1315, request.requestCode);
        Activity lock = open(launcher, request);
        finger.authenticationSucceeds();
        // The success callback runs on the main looper; idling lets the lock set its result before
        // answer reads it.
        ShadowLooper.idleMainLooper();
        answer(launcher, request, lock);
        assertFalse(launcher.isFinishing());
        assertTrue(tabsShown(launcher));
    }

    @Test
    public void patternResetLinkDropsTheSavedPatternAndAsksForANewOne() throws Exception {
        prefs().getSavedPattern().put(sha1(PATTERN));
        // A view link whose path ends in the saved pattern's hash, aimed straight at the launcher
        // component.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://privategallery/pattern/" + sha1(PATTERN)))
                .setComponent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        Class<? extends Activity> cls = Class.forName(link.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, link).setup();
        ShadowLooper.idleMainLooper();
        Activity launcher = controller.get();
        controllers.put(launcher, controller);

        // The saved pattern is gone and the set-pattern code 1212 is requested, as on a first
        // start.
        assertEquals(1212, lockRequest(launcher).requestCode);
        assertFalse(prefs().getSavedPattern().exists());
    }

    @Test
    public void leavingTheAppLocksItAgainOnReturn() throws Exception {
        prefs().getSavedPattern().put(sha1(PATTERN));
        Activity launcher = startLauncher();
        ShadowActivity.IntentForResult request = lockRequest(launcher);
        Activity lock = open(launcher, request);
        draw(lock, PATTERN);
        answer(launcher, request, lock);

        ActivityController<? extends Activity> controller = controllers.get(launcher);
        // userLeaving before pause is the Home-button path, so the launcher sees the user leave
        // rather than just being covered by another screen.
        controller.userLeaving().pause().stop();
        controller.restart().resume();
        ShadowLooper.idleMainLooper();

        assertTrue(launcher.isFinishing());
        // On return the launcher finishes and starts a new copy of its own class with a plain
        // start, not for a result.
        Intent restart = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(launcher.getClass().getName(), restart.getComponent().getClassName());
    }
}

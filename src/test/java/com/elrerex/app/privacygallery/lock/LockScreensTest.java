/*
 * Exercises the pattern and PIN lock screens by building their generated activities with
 * Robolectric and feeding them touch events or digit clicks. The tests then check the result code,
 * the views and what AppPrefs has stored. Cells of the 3 by 3 pattern grid are numbered 0 to 8 row
 * by row, and draw turns these ids into one down, a series of moves and an up over the cell
 * centres. Every controller a test builds goes through track into a shared list that the After
 * method tears down, so screens from one test do not carry into the next.
 */
package com.elrerex.app.privacygallery.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elrerex.app.privacygallery.R;

import app.core.AppPrefs;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.v2.PatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * Cells 0, 3, 6 and 7 run down the left column and then turn right along the bottom row.
     */
    private static final int[] L_SHAPE = {0, 3, 6, 7};
    /**
     * Crosses the top row, goes back through the centre and finishes at the bottom left. Because
     * it differs from L_SHAPE, one can serve as the saved pattern and the other as a wrong or
     * decoy pattern.
     */
    private static final int[] Z_SHAPE = {0, 1, 2, 4, 6};

    /**
     * Static so that the static start helpers can add to it. closeScreens empties it after every
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends ActivityController<?>> T track(T controller) {
        opened.add(controller);
        return controller;
    }

    /** The screens a test opened go away with it (they leave the event bus). */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // setup brought each activity up to resumed, so it is taken back down in lifecycle
            // order.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    private AppPrefs prefs() {
        return new AppPrefs(RuntimeEnvironment.getApplication());
    }

    private static List<PatternView.Cell> cells(int... ids) {
        List<PatternView.Cell> list = new ArrayList<>();
        for (int id : ids) {
            // Row is id / 3 and column is id % 3; for example, id 7 becomes row 2, column 1. The
            // resulting list is what patternToSha1 hashes for storing in prefs.
            list.add(PatternView.Cell.of(id / 3, id % 3));
        }
        return list;
    }

    /** Drags a finger over the grid through the centres of the given cells. */
    private static void draw(PatternView view, int... ids) {
        // All events share one down time t and are spaced 10 ms apart, so the view receives them
        // as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < ids.length; i++) {
            // Finds the cell centre from column id % 3 and row id / 3, scaled by a third of the
            // view size. For example, id 7 in a 300 by 300 view lands at (150, 250).
            float x = (ids[i] % 3) * w + w / 2;
            float y = (ids[i] / 3) * h + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            // The up is sent at the last cell, 5 ms after that cell's move, which ends the
            // gesture.
            if (i == ids.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idles the main looper so that whatever the view or activity posted in response runs
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static PatternActivity_ startPattern(Intent intent) {
        // setClass fills in the component, so the intent may come from compareIntent, which builds
        // it without one.
        intent.setClass(RuntimeEnvironment.getApplication(), PatternActivity_.class);
        return track(Robolectric.buildActivity(PatternActivity_.class, intent).setup()).get();
    }

    /**
     * Asks for check mode. fake says whether the screen may accept the decoy pattern, and the
     * request code is passed as a plain extra named requestCode.
     */
    private static Intent compareIntent(boolean fake) {
        Intent intent = new Intent();
        intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.ComparePattern);
        intent.putExtra(PatternActivity.EXTRA_FAKE_MODE, fake);
        intent.putExtra("requestCode", 1313);
        return intent;
    }

    private static NumLockActivity_ startPin(String type, boolean fake) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumLockActivity_.class);
        intent.putExtra("type", type);
        intent.putExtra("isFakeModeEnabled", fake);
        // The verifyPattern type gets request code 121, and any other type gets 131.
        intent.putExtra("requestCode", "verifyPattern".equals(type) ? 121 : 131);
        return track(Robolectric.buildActivity(NumLockActivity_.class, intent).setup()).get();
    }

    private static void type(Activity activity, String digits) {
        // Index i holds the key for digit i, so c - '0' picks the key. digits may hold only the
        // characters 0 to 9.
        int[] ids = {R.id.v_num_0, R.id.v_num_1, R.id.v_num_2, R.id.v_num_3, R.id.v_num_4,
                R.id.v_num_5, R.id.v_num_6, R.id.v_num_7, R.id.v_num_8, R.id.v_num_9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(ids[c - '0']).performClick();
        }
    }

    private static int resultCode(Activity activity) {
        // Reads the code the activity passed to setResult, as its shadow recorded it.
        return org.robolectric.Shadows.shadowOf(activity).getResultCode();
    }

    @Test
    public void redrawThatDiffersCannotBeConfirmed() {
        Intent intent = new Intent();
        intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.CreatePattern);
        intent.putExtra("requestCode", 1212);
        PatternActivity_ activity = startPattern(intent);
        PatternView grid = activity.findViewById(R.id.alp_lpa_lockPattern);
        Button confirm = activity.findViewById(R.id.alp_lpa_button_confirm);

        // A three-cell line is too short, and confirm stays disabled.
        draw(grid, 0, 1, 2);
        assertFalse(confirm.isEnabled());
        // L_SHAPE is drawn and confirmed as the first entry, and the Z_SHAPE redraw then fails to
        // match it.
        draw(grid, L_SHAPE);
        confirm.performClick();
        draw(grid, Z_SHAPE);

        assertFalse(confirm.isEnabled());
        assertEquals(PatternView.DisplayMode.Wrong, grid.getDisplayMode());
        // The saved pattern still reads as it did before the test, so the mismatched redraw stored
        // nothing.
        assertEquals("", prefs().getSavedPattern().get());
    }

    @Test
    public void fiveMissesCancelTheLock() {
        // L_SHAPE is saved as its SHA-1 hash, so every Z_SHAPE drawn below counts as a miss.
        prefs().getSavedPattern().put(LockPatternUtils.patternToSha1(cells(L_SHAPE)));
        PatternActivity_ activity = startPattern(compareIntent(false));
        PatternView grid = activity.findViewById(R.id.alp_lpa_lockPattern);
        // Four misses leave the screen open; the fifth finishes it with RESULT_CANCELED.
        for (int i = 0; i < 4; i++) {
            draw(grid, Z_SHAPE);
        }
        assertFalse(activity.isFinishing());
        draw(grid, Z_SHAPE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, resultCode(activity));
    }

    @Test
    public void fakePatternOpensDecoyModeOnlyWhenAllowed() {
        prefs().getSavedPattern().put(LockPatternUtils.patternToSha1(cells(L_SHAPE)));
        prefs().getSavedPatternForFakeMode().put(LockPatternUtils.patternToSha1(cells(Z_SHAPE)));

        // With fake mode off, drawing the decoy pattern does not finish the screen.
        PatternActivity_ refused = startPattern(compareIntent(false));
        draw(refused.findViewById(R.id.alp_lpa_lockPattern), Z_SHAPE);
        assertFalse(refused.isFinishing());

        // With fake mode on, the same drawing finishes with result code 8.
        PatternActivity_ decoy = startPattern(compareIntent(true));
        draw(decoy.findViewById(R.id.alp_lpa_lockPattern), Z_SHAPE);
        assertEquals(8, resultCode(decoy));
    }

    @Test
    public void decoyPinWithALeadingZeroOpensDecoyMode() {
        // 4711 is the real PIN and differs from the decoy PIN.
        prefs().getSavedNumLock().put(4711);
        // parseInt drops the leading zero and stores 123, yet typing 0123 must still be matched to
        // it.
        prefs().getSavedNumLockFakeMode().put(Integer.parseInt("0123"));
        NumLockActivity_ pin = startPin("verifyPattern", true);
        type(pin, "0123");
        assertEquals(8, resultCode(pin));
    }

    @Test
    public void pinReentryThatDiffersIsNotSaved() {
        NumLockActivity_ set = startPin("setNewPattern", false);
        // The first entry, 2580, is confirmed with v_btn, and then a differing 2581 is confirmed
        // as the repeat.
        type(set, "2580");
        set.findViewById(R.id.v_btn).performClick();
        type(set, "2581");
        set.findViewById(R.id.v_btn).performClick();

        assertFalse(set.isFinishing());
        assertEquals(set.getString(R.string.incorrect), ((TextView) set.findViewById(R.id.v_msg)).getText().toString());
        // The saved PIN still reads -1, so the mismatch wrote nothing.
        assertEquals(-1, (int) prefs().getSavedNumLock().get());
    }

    @Test
    public void fingerprintModeUnlocksOnARecognisedFingerOnly() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Before the screen starts, the device is made to report the fingerprint feature, detected
        // hardware and one enrolled finger.
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Intent intent = new Intent();
        intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.ComparePattern);
        // This extra puts the screen into fingerprint mode, which hides the pattern grid.
        intent.putExtra("_Fingerprint_Mode", true);
        PatternActivity_ activity = startPattern(intent);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.alp_lpa_lockPattern).getVisibility());

        // A failed read keeps the screen open and shows the not-recognised message. Only the later
        // success finishes it with RESULT_OK.
        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals("Fingerprint not recognised",
                ((TextView) activity.findViewById(R.id.alp_lpa_text_info)).getText().toString());

        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, resultCode(activity));
    }
    @Test
    public void forgottenPatternIsResetAfterTheDeviceCredentialIsConfirmed() {
        android.app.KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class);
        // The keyguard is made to report a secure device before reset is tapped.
        org.robolectric.Shadows.shadowOf(keyguard).setIsDeviceSecure(true);
        prefs().getSavedPattern().put(LockPatternUtils.patternToSha1(cells(L_SHAPE)));
        PatternActivity_ activity = startPattern(compareIntent(false));

        // Tapping reset first starts the system confirm-credential screen for a result.
        activity.findViewById(R.id.v_pwd_reset).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.app.KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
        // When RESULT_OK comes back from that screen, the activity starts pattern creation for a
        // result with request code 1212 and CreatePattern mode.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        org.robolectric.shadows.ShadowActivity.IntentForResult reset =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1212, reset.requestCode);
        assertEquals(PatternActivity.PatternMode.CreatePattern,
                reset.intent.getSerializableExtra(PatternActivity.EXTRA_PATTERN_MODE));
    }
    @Test
    public void chosenBackgroundIsKeptForTheLockScreen() {
        PatternActivity_ activity = startPattern(compareIntent(false));
        // v_change opens a popup whose content view holds six background choices.
        activity.findViewById(R.id.v_change).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView();
        assertEquals(6, items.getChildCount());

        // Picking the third choice stores #2b323b as the lock-screen background and closes the
        // popup.
        items.getChildAt(2).performClick();
        assertEquals("#2b323b", prefs().getLockScreenBackground().get());
        assertFalse(popup.isShowing());
    }
}

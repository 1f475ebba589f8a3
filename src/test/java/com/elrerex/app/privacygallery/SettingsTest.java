/*
 * Robolectric tests of the settings screen PrefActivity_. openSettings builds the activity, and
 * click taps a preference by key through the screen's own item-click handler; both are public and
 * static. chooseLock walks the lock-change dialog and answers the lock screen it starts, so
 * lock-type tests check the stored preference afterwards. Other tests follow the PIN backup mail,
 * the rate link and cache clearing, and the path from the folder list to settings and on to the
 * lock asked for at the next start.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.elrerex.app.privacygallery.lock.NumLockActivity_;
import com.elrerex.app.privacygallery.lock.PatternActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core.AppPrefs;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    public static PrefActivity_ openSettings() {
        // setup runs create, start and resume, and the idle that follows runs work they posted.
        PrefActivity_ act = Robolectric.buildActivity(PrefActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    public static void click(PrefActivity_ act, String key) {
        PreferenceScreen screen = act.getPreferenceScreen();
        Preference pref = act.findPreference(key);
        // Clicking at the preference's position acts like a tap in the list; the list view, row
        // view and id are not needed.
        screen.onItemClick(null, null, indexOf(screen, pref), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Compares by identity among the screen's top-level entries only, so a preference nested
     * deeper is not found and an AssertionError follows.
     */
    private static int indexOf(PreferenceScreen screen, Preference pref) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) == pref) {
                return i;
            }
        }
        throw new AssertionError("no preference " + pref.getKey());
    }

    /** Picks a lock in the "change the lock" dialog and finishes the lock screen it starts with OK. */
    private static Intent chooseLock(PrefActivity_ act, int viewId) {
        click(act, "select_lock");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(viewId).performClick();
        // Taken from the front of the queue, so any earlier start that is still unread comes
        // first.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        while (started.requestCode < 0) {
            // plain starts (the queue is the application's) are skipped
            started = shadowOf(act).getNextStartedActivityForResult();
        }
        // The OK result with an empty intent goes through the activity's result handling, which
        // stores the chosen lock type.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        return started.intent;
    }

    @Test
    public void choosingTheLockSwitchesLockType() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        PrefActivity_ act = openSettings();

        Intent pin = chooseLock(act, R.id.v_num);
        assertEquals(NumLockActivity_.class.getName(), pin.getComponent().getClassName());
        // Choosing the PIN stores lock type 1, and choosing the pattern afterwards stores 0.
        assertEquals(1, (int) prefs.getLockType().get());

        Intent pattern = chooseLock(act, R.id.v_pattern);
        assertEquals(PatternActivity_.class.getName(), pattern.getComponent().getClassName());
        assertEquals(0, (int) prefs.getLockType().get());
    }

    @Test
    public void cancelledLockScreenKeepsLockType() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        PrefActivity_ act = openSettings();
        click(act, "select_lock");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.v_num).performClick();
        // Unlike chooseLock this takes the first queued start as is.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(started, Activity.RESULT_CANCELED, null);
        // A cancelled lock screen leaves the type at 0.
        assertEquals(0, (int) prefs.getLockType().get());
    }

    @Test
    public void pinBackupSendsTheSavedPinByMail() {
        // Saved before the screen opens, so the backup has a PIN to send.
        new AppPrefs(RuntimeEnvironment.getApplication()).getSavedNumLock().put(4321);
        PrefActivity_ act = openSettings();
        click(act, "backup_pattern");
        // Confirming the dialog starts a chooser that wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("4321"));
    }

    @Test
    public void rateOpensTheAppsOwnMarketPage() {
        PrefActivity_ act = openSettings();
        click(act, "rateIt");
        // The link's data string must name the app's own package.
        assertEquals("market://details?id=com.elrerex.app.privacygallery",
                shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearingTheCachesEmptiesTheCacheFolder() throws Exception {
        PrefActivity_ act = openSettings();
        File cached = new File(act.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        click(act, "clean_disc_cache");
        // Waits up to 300 tries of 10 ms each, about 3 seconds, for the toast, idling the looper
        // between tries.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(act.getString(R.string.clean_cache)));
        // The toast alone is not enough; the file made in the cache dir must be gone.
        assertTrue(!cached.exists());
    }

    @Test
    public void settingsOpenFromTheFolderListAndAPinIsAskedAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Same environment as the premium tests, so the folder list can start logged in.
        ShadowEnvironment.addExternalDir("emulated");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        AppPrefs prefs = new AppPrefs(app);
        prefs.getCalculatorPassword().put("77");
        FolderListActivity_ launcher = Robolectric.buildActivity(FolderListActivity_.class,
                new Intent(app, FolderListActivity_.class).putExtra("calPassword", "77")).setup().get();
        // The intent menuSettings records is reused to build the settings screen, so it gets the
        // same extras.
        launcher.menuSettings();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrefActivity_.class.getName(), settings.getComponent().getClassName());

        PrefActivity_ act = Robolectric.buildActivity(PrefActivity_.class, settings).setup().get();
        prefs.getSavedNumLock().put(2468); // what the PIN screen saves before it answers OK
        chooseLock(act, R.id.v_num);

        // A fresh start without calPassword must ask for the lock right away, for a result.
        FolderListActivity_ next = Robolectric.buildActivity(FolderListActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent lock = shadowOf(next).getNextStartedActivityForResult().intent;
        assertEquals(NumLockActivity_.class.getName(), lock.getComponent().getClassName());
        // The lock screen is opened to check the saved PIN, not to set a new one.
        assertEquals("verifyPattern", lock.getStringExtra("type"));
    }
}

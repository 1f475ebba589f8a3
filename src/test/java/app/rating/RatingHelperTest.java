/*
 * Checks RatingHelperImpl's score threshold and its rate button. 14 points show no prompt, and a
 * 15th point brings the dialog. The dialog's positive button opens the store page for the app's
 * own package and sets never-ask-again in RatingPrefs.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {

    /**
     * addScore completes off the calling thread, so this polls RatingPrefs every 10 ms for up to 2
     * s until the score has risen by exactly points. For example, starting from 0 and adding 14
     * waits for 14, and the following 1 waits for 15.
     */
    private static void addAndWait(RatingHelper helper, RatingPrefs prefs, int points) throws InterruptedException {
        int expected = prefs.getScore().get() + points;
        helper.addScore(points);
        for (int i = 0; i < 200 && prefs.getScore().get() != expected; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, (int) prefs.getScore().get());
    }

    @Test
    public void promptAppearsAtFifteenAndRateOpensTheAppsOwnPage() throws Exception {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RatingHelper helper = RatingHelperImpl.create(act);
        // A separate RatingPrefs on the same activity reads what the helper stored.
        RatingPrefs prefs = new RatingPrefs(act);

        addAndWait(helper, prefs, 14);
        helper.showRatingDialogIfNeeded();
        ShadowLooper.idleMainLooper();
        assertNull("14 points: no prompt", ShadowDialog.getLatestDialog());

        addAndWait(helper, prefs, 1);
        helper.showRatingDialogIfNeeded();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=" + act.getPackageName(), market.getDataString());
        // Pressing rate also stops any later prompt.
        assertTrue(prefs.getNeverAskAgain().get());
    }
}

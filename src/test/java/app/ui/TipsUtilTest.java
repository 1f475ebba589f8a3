/*
 * Shows a tip through TipsUtil and checks that its OK button runs the callback and marks the tip
 * key as seen. A second showTip for the same key then runs the callback straight away and opens no
 * dialog.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TipsUtilTest {

    @Test
    public void tipShowsOnceAndOkRunsTheCallback() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda count its calls, since a lambda cannot assign a
        // captured local.
        int[] actions = {0};

        TipsUtil.showTip(act, "shuffle", Color.BLUE, CommunityMaterial.Icon3.cmd_shuffle, "Shuffle", "Tap to shuffle", () -> actions[0]++);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog alone does not run the callback.
        assertEquals(0, actions[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, actions[0]);
        assertFalse(TipsUtil.shouldShowTip(act, "shuffle"));

        // Seen already: the callback runs at once and no dialog opens.
        ShadowDialog.reset();
        TipsUtil.showTip(act, "shuffle", Color.BLUE, CommunityMaterial.Icon3.cmd_shuffle, "Shuffle", "Tap to shuffle", () -> actions[0]++);
        assertEquals(2, actions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

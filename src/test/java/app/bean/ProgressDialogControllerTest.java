/*
 * Drives UiProgressController against a set-up AppCompatActivity and reads back, through the
 * dialog Robolectric recorded last, that one progress dialog is shown, then reused, then hidden,
 * and that show calls are ignored once the activity has stopped.
 */
package app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elrerex.app.privacygallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogControllerTest {

    @Test
    public void showsOneDialogWhileStartedAndHidesIt() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Built from the set-up activity with a null second argument, and every later call in the
        // test goes to this one controller.
        UiProgressController progress = UiProgressController.create(controller.get(), null);

        progress.showProgressText(R.drawable.ic_eye_m, "Hiding 1/3");
        // getLatestDialog returns the dialog Robolectric saw shown most recently, which is the one
        // showProgressText opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.v_progress_view_text);
        assertTrue(progress.isProgressShowing());
        assertEquals("Hiding 1/3", text.getText().toString());

        // The same icon reuses the dialog; no text hides the line.
        progress.showProgress(R.drawable.ic_eye_m);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The TextView fetched earlier belongs to the reused dialog, so its visibility reflects
        // the second call.
        assertEquals(View.GONE, text.getVisibility());

        progress.hideBlockingProgress();
        assertFalse(dialog.isShowing());

        // Once the activity is stopped, show calls show nothing.
        controller.pause().stop();
        // pause().stop() has to run before this call, and with the activity stopped the controller
        // reports nothing showing.
        progress.showProgress(R.drawable.ic_eye_m);
        assertFalse(progress.isProgressShowing());
    }
}

/*
 * Builds a StyledDialog with a title, a custom view with left padding, positive and negative
 * buttons and a highlighted positive button. It then checks which parts show, how the buttons are
 * coloured and that the positive listener fires. The hdpi qualifier fixes the density at 1.5,
 * which the padding check depends on.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elrerex.app.privacygallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class StyledDialogBuilderTest {

    @Test
    public void showsOnlyGivenPartsAndTintsButtons() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the listener lambda record the click, because locals captured
        // by a lambda must be effectively final.
        boolean[] confirmed = {false};
        View custom = new View(act);
        StyledDialog shown = new StyledDialogBuilder(act)
                .setTitle("Hide")
                .setColor(Color.RED)
                .setCustomViewWithPadding(custom, 3, 0, 0, 0)
                .setPositiveText("OK")
                .setPositiveListener((d, which) -> confirmed[0] = true)
                .setNegativeText("No")
                .highlightPositiveButton()
                .show();
        AlertDialog dialog = shown.dialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.md_styled_dialog_title).getVisibility());
        // No description was set, so its view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.md_styled_dialog_description).getVisibility());
        assertEquals(View.GONE, shown.view.getVisibility());
        // 3 dp at density 1.5 is 4.5 px, rounded to 5.
        assertEquals(5, ((FrameLayout) custom.getParent()).getPaddingLeft());
        // No neutral text was given, so that button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // The colour tints the negative button's text, while the highlighted positive button
        // receives it as its background tint.
        assertEquals(Color.RED, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(Color.RED, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getBackgroundTintList().getDefaultColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the click reaches the positive listener before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
    }
}

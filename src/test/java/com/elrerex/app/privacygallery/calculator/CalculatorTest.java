/*
 * Tests the calculator activity through its key views. type maps each character to a key id and
 * clicks it, and display reads the output view. Two tests check arithmetic: operator precedence,
 * results without trailing zeros, input rules, exponent notation, and a division by zero that does
 * not crash. The third sets a calculator password through the settings screen's SettingsTest
 * helpers and checks the pinned shortcut. It then shows that typing the password starts the folder
 * list with the password as an extra, and that the folder list opens logged in without a lock
 * screen.
 */
package com.elrerex.app.privacygallery.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrerex.app.privacygallery.FolderListActivity_;
import com.elrerex.app.privacygallery.PrefActivity_;
import com.elrerex.app.privacygallery.SettingsTest;
import com.elrerex.app.privacygallery.R;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppPrefs;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private static Calculator_ openCalculator() {
        return Robolectric.buildActivity(Calculator_.class).setup().get();
    }

    /** Taps the keys for the characters of keys: digits, . + - × ÷ =. */
    private static void type(Calculator_ calc, String keys) {
        // Indexed by digit value, so '0' maps to v_42 and '7' to v_11.
        int[] digits = {R.id.v_42, R.id.v_31, R.id.v_32, R.id.v_33, R.id.v_21, R.id.v_22, R.id.v_23, R.id.v_11, R.id.v_12, R.id.v_13};
        for (char c : keys.toCharArray()) {
            int id;
            switch (c) {
                case '.': id = R.id.v_41; break;
                case '=': id = R.id.v_43; break;
                case '+': id = R.id.v_plus; break;
                case '-': id = R.id.v_minus; break;
                case '×': id = R.id.v_mult; break;
                case '÷': id = R.id.v_div; break;
                // Any other character indexes digits by c - '0'. A character that is neither
                // listed above nor a digit falls outside 0..9; 'a', for example, gives 49 and
                // throws.
                default: id = digits[c - '0'];
            }
            calc.findViewById(id).performClick();
        }
    }

    private static String display(Calculator_ calc) {
        return ((TextView) calc.findViewById(R.id.v_output)).getText().toString();
    }

    @Test
    public void calculatesWithPrecedenceAndWithoutTrailingZeros() {
        Calculator_ calc = openCalculator();
        // Multiplication binds first: 12 + (3 × 4) = 24. Working left to right would give 60.
        type(calc, "12+3×4=");
        assertEquals("24", display(calc));

        // A long press on delete clears the input before the next sum.
        calc.findViewById(R.id.v_del).performLongClick();
        // 7 ÷ 2 = 3.5, shown without trailing zeros.
        type(calc, "7÷2=");
        assertEquals("3.5", display(calc));

        calc.findViewById(R.id.v_del).performLongClick();
        // With an empty display the leading + and × are ignored, and the second point is dropped,
        // so 5..5 becomes 5.5. The trailing - follows a digit, so it stays.
        type(calc, "+×5..5-");
        assertEquals("an operator needs a digit before it, one point per number", "5.5-", display(calc));
        assertNull("no password saved: clearing stays on the calculator", shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void anExponentOrAnInfinityInTheDisplayIsCalculatedOnWithoutACrash() {
        Calculator_ calc = openCalculator();
        // 1 ÷ 40000 = 0.000025, which is displayed as 2.5E-5.
        type(calc, "1÷40000=");
        assertEquals("2.5E-5", display(calc));
        // Pressing = again must not read the E-5 minus as an operator.
        type(calc, "=");
        assertEquals("the exponent's minus is no subtraction", "2.5E-5", display(calc));

        calc.findViewById(R.id.v_del).performLongClick();
        // Division by zero, followed by more typing and another =, must end at NaN instead of
        // throwing.
        type(calc, "1÷0=5=");
        assertEquals("NaN", display(calc));
    }

    @Test
    public void thePasswordSetInSettingsOpensTheFolderListLoggedIn() {
        // Opens settings and clicks the fake_app preference, which shows the password dialog.
        PrefActivity_ host = SettingsTest.openSettings();
        SettingsTest.click(host, "fake_app");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputEditText pwd = dialog.findViewById(R.id.v_pwd);
        pwd.setText("12a4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A password with a letter is rejected, so the dialog stays open.
        assertTrue("not digits: not saved", dialog.isShowing());
        pwd.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("1234", new AppPrefs(RuntimeEnvironment.getApplication()).getCalculatorPassword().get());
        // Saving the password also pins a shortcut labelled Calculator that starts this activity.
        ShortcutInfo shortcut = host.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Calculator", shortcut.getShortLabel().toString());
        assertEquals(Calculator_.class.getName(), shortcut.getIntent().getComponent().getClassName());

        Calculator_ wrong = openCalculator();
        // A wrong four-digit entry starts nothing.
        type(wrong, "1235");
        assertNull(shadowOf(wrong).getNextStartedActivity());

        Calculator_ calc = openCalculator();
        // The saved password opens the folder list as soon as its last digit is typed, without
        // pressing =.
        type(calc, "1234");
        Intent open = shadowOf(calc).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(FolderListActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("1234", open.getStringExtra("calPassword"));

        // the device: its storage volume, the media store and the app's uid known to the package manager
        ShadowEnvironment.addExternalDir("emulated");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Maps the app's uid to its package in the shadow package manager.
        shadowOf(host.getPackageManager()).setPackagesForUid(host.getApplicationInfo().uid, host.getPackageName());
        while (shadowOf(calc).getNextStartedActivityForResult() != null) {
            // the queue of started activities is the application's: start from an empty one
        }
        // Built from the calculator's intent, so the calPassword extra reaches the folder list.
        FolderListActivity_ launcher = Robolectric.buildActivity(FolderListActivity_.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull("no lock screen", shadowOf(launcher).getNextStartedActivityForResult());
        // loggedIn is read by reflection and must be true with no lock screen started.
        assertTrue("logged in", (Boolean) ReflectionHelpers.getField(launcher, "loggedIn"));
    }
}

/*
 * Shows a numeric keypad that either sets a new PIN or checks entered digits against a PIN passed
 * in, depending on the type extra ("setNewPattern" or "verifyPattern"). Digits collect in input,
 * up to eight of them. Every change goes through refreshInput, which redraws the masked field and
 * the hint. When verifying, it finishes with RESULT_OK as soon as input equals the password. The
 * static starters launch the generated subclass for a result, and the backup helpers offer to
 * share the PIN through a send chooser.
 */
package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerex.app.privacygallery.R;
import app.dialog.TimeLocker;
import app.log.CrashReporter;
import app.log.AppLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pin_lock)
public class NumLockActivity extends Activity {

    /**
     * Selects the mode; any value other than the two checked ones makes onPostCreate finish the
     * screen at once.
     */
    @Extra
    @InstanceState
    String type;

    /**
     * The expected PIN, compared as its decimal string; it is used only when verifying.
     */
    @Extra
    @InstanceState
    int password;

    @ViewById
    TextView maskedInputView;

    @ViewById
    TextView digit0Button;

    @ViewById
    TextView digit1Button;

    @ViewById
    TextView digit2Button;

    @ViewById
    TextView digit3Button;

    @ViewById
    TextView digit4Button;

    @ViewById
    TextView digit5Button;

    @ViewById
    TextView digit6Button;

    @ViewById
    TextView digit7Button;

    @ViewById
    TextView digit8Button;

    @ViewById
    TextView digit9Button;

    @ViewById
    Button clearButton;

    @ViewById
    Button contButton;

    /**
     * Null when empty, never ""; deleteLastDigit and clearInput both go back to null.
     */
    @InstanceState
    String input = null;

    @InstanceState
    String hintText = null;

    @ViewById
    TextView hintView;

    @ViewById
    TextView backupView;

    @ViewById
    TextView resetView;

    protected String unusedText = null;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Cancel is the default result, so leaving by back reports cancel; only a match in
        // refreshInput sets RESULT_OK.
        setResult(RESULT_CANCELED);
        if (!isVerifying() && !isSettingNewPassword()) {
            finish();
        }
    }

    private boolean isSettingNewPassword() {
        return "setNewPattern".equals(type);
    }

    private boolean isVerifying() {
        return "verifyPattern".equals(type);
    }

    @AfterViews
    void setupViews() {
        // reset state
        input = null;
        // Input is cleared on every view setup, so entry starts empty even after recreation.
        refreshInput();

        digit0Button.setOnClickListener(new DigitClickListener(this, 0));
        digit1Button.setOnClickListener(new DigitClickListener(this, 1));
        digit2Button.setOnClickListener(new DigitClickListener(this, 2));
        digit3Button.setOnClickListener(new DigitClickListener(this, 3));
        digit4Button.setOnClickListener(new DigitClickListener(this, 4));
        digit5Button.setOnClickListener(new DigitClickListener(this, 5));
        digit6Button.setOnClickListener(new DigitClickListener(this, 6));
        digit7Button.setOnClickListener(new DigitClickListener(this, 7));
        digit8Button.setOnClickListener(new DigitClickListener(this, 8));
        digit9Button.setOnClickListener(new DigitClickListener(this, 9));

        backupView.setOnClickListener(new BackupClickListener(this));

        resetView.setOnClickListener(new ResetClickListener(this));

        // Continue is hidden while verifying because matching happens automatically; INVISIBLE
        // keeps its layout space.
        contButton.setVisibility(isVerifying() ? View.INVISIBLE : View.VISIBLE);
        contButton.setText(getString(R.string.cont));
        contButton.setOnClickListener(new ContinueClickListener(this));

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));

        hintText = getString(R.string.lock_input_pwd);
        updateHint();
    }

    protected void updateHint() {
        // The hint shows only while nothing has been typed.
        if (TextUtils.isEmpty(input) && !TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    protected void deleteLastDigit() {
        if (!TextUtils.isEmpty(input)) {
            // Removing the last digit sets null rather than "", keeping empty as null.
            if (input.length() == 1) {
                input = null;
            } else {
                input = input.substring(0, input.length() - 1);
            }
            refreshInput();
        }
    }

    protected void clearInput() {
        this.input = null;
        refreshInput();
    }

    public void appendDigit(int digit) {
        // Input is capped at eight digits: with "12345678" a further digit is ignored and nothing
        // is refreshed.
        if (input == null || input.length() != 8) {
            this.input = (input == null ? "" : input) + String.valueOf(digit);
            refreshInput();
        }
    }

    void refreshInput() {
        AppLog.debug("NumLockActivity", "onInputChanged -> " + input);

        maskedInputView.setText(input == null ? "" : buildMaskedText());
        updateHint();

        // The check runs after every change, so verification needs no submit button.
        if (isVerifying() && isPasswordMatch()) {
            AppLog.info("NumLockActivity", "Match saved password!");
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean isPasswordMatch() {
        // With password 4821 the expected string is "4821", and the match happens as the fourth
        // digit is typed.
        return input != null && input.equals(String.valueOf(password));
    }

    private String buildMaskedText() {
        int len = (input == null ? 0 : input.length());
        StringBuffer masked = new StringBuffer();
        // One mask glyph per digit with single spaces between them: three digits give glyph,
        // space, glyph, space, glyph.
        for (int i = 0; i < len; i++) {
            masked.append("\uf069");
            if (i != len - 1) {
                masked.append(" ");
            }
        }
        return masked.toString();
    }

    /**
     * The result returns to the caller's onActivityResult with this request code and RESULT_OK or
     * RESULT_CANCELED.
     */
    public static void startVerify(Activity fromActivity, int correctPassword) {
        TimeLocker.prepareLeaveWithoutLock(fromActivity);

        Intent intent = new Intent(fromActivity, NumLockActivity_.class);
        intent.putExtra("type", "verifyPattern");
        intent.putExtra("password", correctPassword);
        fromActivity.startActivityForResult(intent, 123121);
    }

    public static void startSetNewPattern(Activity fromActivity) {
        TimeLocker.prepareLeaveWithoutLock(fromActivity);

        Intent intent = new Intent(fromActivity, NumLockActivity_.class);
        intent.putExtra("type", "setNewPattern");
        fromActivity.startActivityForResult(intent, 123131);
    }

    /**
     * OK hands the PIN to BackupConfirmListener; No uses BackupCancelListener.
     */
    public static void showBackupDialog(final Activity activity, final int pwd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.pattern_backup) + "?");
        builder.setPositiveButton(android.R.string.ok, new BackupConfirmListener(activity, pwd));
        builder.setNegativeButton(android.R.string.no, new BackupCancelListener());
        builder.create().show();
    }

    public static void sendBackupEmail(final Activity activity, int pwd) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.app_name) + " - " + activity.getString(R.string.pattern_backup));
            // The PIN is sent as bold HTML; Html.fromHtml turns it into styled text for the extra.
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    (Html.fromHtml("<b>" + pwd + "</b>")));
            // A chooser lets the user pick the sending app; any Throwable from building or
            // starting it is reported to CrashReporter instead of crashing.
            activity.startActivity(Intent.createChooser(sendIntent,
                    activity.getString(R.string.pattern_backup)));
        } catch (Throwable t) {
            CrashReporter.report("backup license failed.", t);
        }
    }

}

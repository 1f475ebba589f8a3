/*
 * A numeric keypad lock screen with three modes chosen by the mode string: verify, set a new code,
 * and set a fake-mode code. Each key press edits inputPassword, capped at eight digits, and
 * onInputChanged redraws the masked field and hint. Outside the setting modes, the screen finishes
 * as soon as the digits numerically equal the saved code or, with fake mode on, the fake code;
 * both are read from preferences in onResume. In the setting modes, Continue captures a first
 * entry, and checkReinput compares a second entry and stores the code as an int.
 */
package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.TimeLocker;
import app.core.AppPrefs;

import com.elrerex.app.privacygallery.GalleryActivity;
import com.elrerex.app.privacygallery.R;

import helper.LockStore;
import auth.PwdReset;
import app.log.AppLog;

public abstract class PatternInputActivity extends GalleryActivity {

    protected LockStore lockStore;
    AppPrefs settings;
    ViewGroup dotsContainer;
    TextView inputText;
    TextView errorText;
    Button continueButton;
    Button backButton;
    View resetPasswordView;
    View digit0Button;
    View digit1Button;
    View digit2Button;
    View digit3Button;
    View digit4Button;
    View digit5Button;
    View digit6Button;
    View digit7Button;
    View digit8Button;
    View digit9Button;
    View clearButton;
    View deleteButton;
    View cancelButton;
    String mode;
    int requestCode;
    boolean fakeModeEnabled;

    protected String firstInput = null;
    String inputPassword = null;
    /**
     * Stays 0 until the first onResume. It is an int, so a code entered as "0123" is kept as 123.
     */
    int savedPassword;
    int savedFakePassword;
    String hintText = null;

    void configureVars() {
        AppLog.info("NumLockActivity", "configVars: ");
        dontExistOnLeaveThisTime();
    }

    void configureViews() {
        AppLog.debug("NumLockActivity", "configureViews: ");

        PatternUtil.applyBackground(dotsContainer, isSettingNewPattern(), settings.getLockScreenBackground().get());

        //first reset the states
        inputPassword = null;
        // With inputPassword now null, neither match check can pass, so this redraw never finishes
        // the activity.
        onInputChanged();

        // Each button gets its own listener bound to one fixed digit, so all ten route through
        // appendDigit.
        digit0Button.setOnClickListener(new DigitClickListener(0));
        digit1Button.setOnClickListener(new DigitClickListener(1));
        digit2Button.setOnClickListener(new DigitClickListener(2));
        digit3Button.setOnClickListener(new DigitClickListener(3));
        digit4Button.setOnClickListener(new DigitClickListener(4));
        digit5Button.setOnClickListener(new DigitClickListener(5));
        digit6Button.setOnClickListener(new DigitClickListener(6));
        digit7Button.setOnClickListener(new DigitClickListener(7));
        digit8Button.setOnClickListener(new DigitClickListener(8));
        digit9Button.setOnClickListener(new DigitClickListener(9));
        clearButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                clearInput();
            }

        });
        deleteButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                deleteLastDigit();
            }

        });

        // The reset entry shows only while verifying and when the preference does not disable it.
        // INVISIBLE keeps its layout space.
        resetPasswordView.setVisibility(isVerifyMode() && !settings.getDisablePwdReset().get() ? View.VISIBLE : View.INVISIBLE);
        // Verify mode has no Continue button because a match finishes the activity as soon as it
        // is typed.
        continueButton.setVisibility(isVerifyMode() ? View.GONE : View.VISIBLE);
        continueButton.setText(getString(R.string.cont));
        continueButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Ignores presses with nothing typed, so an empty code can never be captured or
                // confirmed.
                if (TextUtils.isEmpty(inputPassword)) {
                    return;
                }
                // The first press stores the entry and switches to the confirm step. The next
                // press, with firstInput set, goes to checkReinput.
                if (firstInput == null) {
                    firstInput = inputPassword;
                    clearInput();
                    continueButton.setText(R.string.confirm);
                    backButton.setVisibility(View.VISIBLE);
                    hintText = getString(R.string.lock_reinput_pwd);
                    updateErrorText();
                } else {
                    confirmReinput(PatternInputActivity.this);
                }
            }

        });
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Returns to the first-entry step: restores the Continue label and hint and
                // forgets the captured first entry.
                continueButton.setText(getString(R.string.cont));
                backButton.setVisibility(View.GONE);
                hintText = getString(R.string.lock_input_pwd);
                updateErrorText();
                clearInput();
                firstInput = null;
            }

        });
        hintText = getString(R.string.lock_input_pwd);
        updateErrorText();
    }

    @Override
    protected boolean shouldUseBackCallback() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Any mode other than the three known strings, including no mode at all, finishes at once
        // with RESULT_CANCELED.
        if (isVerifyMode() || isSettingPattern()) {
            return;
        }
        finishWithResult(Activity.RESULT_CANCELED);
    }

    protected void updateErrorText() {
        // The hint shows only while nothing is typed and a hint is set. For example, after the
        // last digit is deleted inputPassword is null again, so the hint reappears.
        if (!TextUtils.isEmpty(inputPassword) || TextUtils.isEmpty(hintText)) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(hintText);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Produces one placeholder token per digit, joined by single spaces with none trailing. For
     * "123" that is three tokens and two spaces.
     */
    private String buildMaskedText() {
        int len = (inputPassword == null ? 0 : inputPassword.length());

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append("{gmi-circle}");
            if (i != (len - 1)) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    protected void deleteLastDigit() {
        if (TextUtils.isEmpty(inputPassword)) {
            return;
        }
        // Removing the only digit sets null rather than an empty string, which is the same
        // no-input state the other checks use.
        if (inputPassword.length() == 1) {
            inputPassword = null;
        } else {
            inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
        }
        onInputChanged();
    }

    protected void clearInput() {
        this.inputPassword = null;
        onInputChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a code changed while this screen was in the background is
        // picked up.
        savedPassword = settings.getSavedNumLock().get();
        savedFakePassword = settings.getSavedNumLockFakeMode().get();
    }


    void onInputChanged() {
        AppLog.info("NumLockActivity", "onInputChanged -> " + (inputPassword == null ? 0 : inputPassword.length()));
        this.inputText.setText(inputPassword == null ? "" : buildMaskedText());
        updateErrorText();
        // outside of setting a new pattern, unlock as soon as the typed digits match
        if (!isSettingPattern()) {
            // The saved code is checked first, so if the fake code equals it, RESULT_OK wins.
            // Result code 8 comes only from a fake-only match.
            if (matchesSavedPassword()) {
                AppLog.debug("NumLockActivity", "Match saved password!");
                finishWithResult(Activity.RESULT_OK);
            } else if (matchesFakePassword()) {
                AppLog.debug("NumLockActivity", "Match saved password for fake mode!");
                finishWithResult(8);
            }
        }
    }


    public class DigitClickListener implements View.OnClickListener {
        int digit;

        public DigitClickListener(int digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            appendDigit(digit);
        }
    }

    /**
     * The eight-digit cap keeps values below 100,000,000, well inside int range, so the later
     * Integer.parseInt calls cannot overflow.
     */
    public void appendDigit(int digit) {
        //return if already 8 digits
        if (inputPassword != null && inputPassword.length() == 8) {
            return;
        }
        // Null counts as empty, so the first digit starts a new string. For example, null then 4
        // gives "4", and then 2 gives "42".
        inputPassword = (inputPassword == null ? "" : inputPassword) + String.valueOf(digit);

        onInputChanged();
    }


    private boolean isSettingPattern() {
        return isSettingNewPattern() || isSettingFakePattern();
    }

    private boolean isSettingFakePattern() {
        return "setNewPatternForFakeMode".equals(mode);
    }

    private boolean isSettingNewPattern() {
        return "setNewPattern".equals(mode);
    }

    private boolean isVerifyMode() {
        return "verifyPattern".equals(mode);
    }

    /**
     * Parsed as an int, so typing "0123" matches a saved 123. A parse failure is logged and counts
     * as no match.
     */
    private boolean matchesSavedPassword()  {
        if (inputPassword != null) {
            try {
                int iValue = Integer.parseInt(this.inputPassword);
                AppLog.debug("NumLockActivity", "value matches pwd: " + (iValue == this.savedPassword));

                if (iValue == this.savedPassword) {
                    return true;
                }
            } catch (Throwable e) {
                AppLog.error("NumLockActivity", "parse mInput failed. ", e);
            }
        }
        return false;
    }

    private boolean matchesFakePassword() {
        // Compared as a number, so "0123" and "123" both match a saved fake 123. Always false when
        // fake mode is off.
        return fakeModeEnabled && inputPassword != null && Integer.parseInt(inputPassword) == savedFakePassword;
    }

    static void confirmReinput(PatternInputActivity activity) {
        activity.checkReinput();
    }

    private void checkReinput() {
        // Requires firstInput to be non-null, which the Continue listener ensures. A mismatch
        // clears only the second entry and keeps firstInput, so the user retries the confirmation
        // against the same first code without the screen finishing.
        if (!firstInput.equals(inputPassword)) {
            AppLog.debug("NumLockActivity", "Incorrect re-input");
            hintText = getString(R.string.incorrect);
            updateErrorText();
            clearInput();
            setResult(RESULT_CANCELED);
            return;
        }
        AppLog.debug("NumLockActivity", "Saved password");
        // Writes only the preference for the current setting mode, storing the digits as an int.
        if (isSettingNewPattern()) {
            new AppPrefs(this).getSavedNumLock().put(Integer.parseInt(inputPassword));
        } else if (isSettingFakePattern()) {
            new AppPrefs(this).getSavedNumLockFakeMode().put(Integer.parseInt(inputPassword));
        }
        showSuccess(getString(R.string.pattern_saved));
        finishWithResult(RESULT_OK);
    }

    /**
     * setResult comes before finish so the caller receives the code. The transition override after
     * finish sets the exit animation.
     */
    private void finishWithResult(int resultCode) {
        AppLog.info("NumLockActivity", "sentResult: " + resultCode + ", requestCode:" + this.requestCode);
        setResult(resultCode);
        finish();
        overridePendingTransition(R.anim.fade_jump_in, android.R.anim.fade_out);
    }

    public static void startSetNewPattern(Activity activity) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, NumLockActivity_.class);
        intent.putExtra("type", "setNewPattern");
        // The same 131 is sent as the requestCode extra and used as the request code the caller
        // sees in onActivityResult.
        intent.putExtra("requestCode", 131);
        activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 131);
    }

    public static void startSetFakePattern(Activity activity) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, NumLockActivity_.class);
        intent.putExtra("type", "setNewPatternForFakeMode");
        intent.putExtra("requestCode", 131);
        activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 131);
    }

    public static void startVerifyPattern(Activity activity, boolean enableFakeMode) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, NumLockActivity_.class);
        intent.putExtra("type", "verifyPattern");
        intent.putExtra("isFakeModeEnabled", enableFakeMode);
        intent.putExtra("requestCode", 121);
        // isFakeModeEnabled carries the caller's choice about fake-code matching. REORDER_TO_FRONT
        // brings an existing instance in the task forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 121);
    }

    protected void v_pwd_reset_clicked() {
        AppLog.debug("NumLockActivity", "v_pwd_reset_clicked: ");
        PwdReset.instance.start(this);
    }

    public void onVerifySuccess() {
        showSuccess(getString(R.string.verify_id) + ": " + getString(R.string.success));
        // After identity is verified, this opens the set-new-code screen from this one.
        startSetNewPattern(this);
    }

    @Override
    protected void handleBackKey() {
        // A back press cancels and, through finishAffinity, also closes the activities below this
        // one in the task that share its affinity.
        setResult(RESULT_CANCELED);
        finishAffinity();
    }
}

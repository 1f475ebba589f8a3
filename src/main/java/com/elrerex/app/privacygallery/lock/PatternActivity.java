/*
 * Shows a full-screen lock pattern that works in one of two modes. In CreatePattern mode the user
 * draws a pattern, presses continue, draws it again, and presses confirm to save it. In
 * ComparePattern mode the drawing is checked against the stored hash, and the activity finishes
 * with a result code. The PatternView listener sends every finished drawing to recordPattern or
 * checkPattern, depending on mode. Both paths share the recordedPattern field and the text of the
 * confirm button. In fingerprint mode the pattern grid is hidden, and the BiometricAuth callbacks
 * decide the result instead.
 */
package com.elrerex.app.privacygallery.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import auth.AuthHelper;
import auth.BiometricAuth;
import auth.PwdReset;

import app.dialog.MaterialDialogUtil;

import com.elrerex.app.privacygallery.Cons;
import com.elrerex.app.privacygallery.GalleryActivity;
import com.elrerex.app.privacygallery.R;
import com.google.android.ump.FormError;

import app.ads.ConsentManager;

import group.pals.android.lib.ui.lockpattern.util.IEncrypter;

import popup.FilterMenu;
import popup.MenuOption;
import popup.OnOptionClickListener;
import popup.ViewOption;

import group.pals.android.lib.ui.lockpattern.util.InvalidEncrypterException;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.v2.PatternView;

import app.log.AppLog;

import app.core.AppPrefs;

import app.ui.ColorUtil;
import app.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base; PatternUtil launches it through PatternActivity_. It implements the BiometricAuth
 * callbacks so the prompt shown from onStart or from the fingerprint button can report back here.
 */
public abstract class PatternActivity extends GalleryActivity implements BiometricAuth.Callback {

	public static final String EXTRA_PATTERN_MODE = PatternMode.class.getName();

	public static final String EXTRA_ENCRYPTER_CLASS = IEncrypter.class.getName();

	/**
	 * Intent extra that lets a match against the fake-mode pattern unlock with result code 8,
	 * which PatternUtil.handleVerifyResult turns into onVerifyRedirect.
	 */
	public static String EXTRA_FAKE_MODE = "_Fake_mode_enabled";

	public enum PatternMode {
		CreatePattern, ComparePattern;
	}

	/**
	 * Result Intent keys; PatternUtil reads the same literal strings back out of the result.
	 */
	private static final String PATTERN_KEY = "PatternActivity.pattern";

	private static final String PATTERN_STRING_KEY = "PatternActivity.pattern.string";

	public static String PATTERN_FAKE_MODE_KEY = "PatternActivity.pattern.fakemode";

	/**
	 * Lock screen background choices. Popup position n maps to bgColors[n - 1], because position 0
	 * is the gradient option.
	 */
	private String[] bgColors = new String[] { "#1C5251", "#2b323b", "#a70c4f", "#243a75", "#222222" };

	private static final String SCOPE = "PatternActivity";

	int requestCode;
	protected AuthHelper authHelper;
	private int themeType = 0;
	private AppPrefs settings;

	private SharedPreferences sharedPrefs;
	private TextView infoText;
	private PatternView patternView;
	private PatternMode mode;
	/**
	 * Cells of the current drawing. It is null in create mode until the first acceptable drawing,
	 * and it is reset to null whenever the button still reads continue and a new drawing starts.
	 */
	private List recordedPattern;

	private View footerView;
	private Button cancelButton;
	private Button confirmButton;

	/**
	 * Compares the drawing's hash with the stored main pattern first, then with the fake-mode
	 * pattern if the fake-mode extra is set. A null pattern returns early and does not count as a
	 * failed try.
	 */
	private void checkPattern(List pattern) {

		if (pattern == null) {
			return;
		}

		recordedPattern = new ArrayList<PatternView.Cell>();
		recordedPattern.addAll(pattern);

		String patternFromStore = settings.getSavedPattern().get();
		String savedPattern = settings.getSavedPatternForFakeMode().get();
		final boolean fakeMode = getIntent().getBooleanExtra(EXTRA_FAKE_MODE, false);

		final String enc = encodePattern(pattern);

		if (enc.equals(patternFromStore)) {
			finishWithResultCode(RESULT_OK);
			return;
		} else if (fakeMode && enc.equals(savedPattern)) {
			// unlocked with the fake-mode pattern
			finishWithResultCode(8);
			return;
		}

		// Only mismatches count. With the default maxRetry of 5, the fifth wrong drawing finishes
		// with RESULT_CANCELED instead of showing try again.
		retryCount++;

		if (retryCount >= maxRetry) {
			finishWithResultCode(RESULT_CANCELED);
		} else {
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			infoText.setText(R.string.alp_msg_try_again);
		}
	}

	private int retryCount = 0;
	private int maxRetry;
	private ViewGroup containerView;

	/**
	 * Patterns with fewer than 4 cells are rejected and not stored, so the first recording stays
	 * null and the user simply draws again.
	 */
	private void recordPattern(List pattern) {
		if (pattern.size() < 4) {
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			infoText.setText(R.string.alp_msg_connect_4dots);
			return;
		}

		// The first drawing is stored and confirm is enabled as continue. After continue is
		// pressed, the next drawing lands in the else branch and must hash equal to the stored
		// one.
		if (recordedPattern == null) {
			// first time record
			recordedPattern = new ArrayList<PatternView.Cell>();
			recordedPattern.addAll(pattern);
			infoText.setText(R.string.alp_msg_pattern_recorded);
			confirmButton.setEnabled(true);
		} else {
			// compare with previously recorded pattern
			if (encodePattern(recordedPattern).equals(encodePattern(pattern))) {
				infoText.setText(R.string.alp_msg_your_new_unlock_pattern);
				confirmButton.setEnabled(true);
			} else {
				infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
				confirmButton.setEnabled(false);
				patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			}
		}
	}

	/**
	 * Patterns are stored and compared only as the hash string from
	 * LockPatternUtils.patternToSha1, never as cell lists.
	 */
	private String encodePattern(List pattern) {
		return LockPatternUtils.patternToSha1(pattern);
	}

	private void onPwdResetClick(final View v) {
		AppLog.d(SCOPE, "onClick: v_pwd_reset");
		PwdReset.instance.start(this);
	}

	FrameLayout fingerprintButton;
	private View usePrevLockButton;

	private boolean fingerprintMode;

	/**
	 * Shows the biometric prompt again on demand. Any exception from the prompt becomes a toast
	 * instead of crashing the screen.
	 */
	private void onFingerprintClick(View v) {
		AppLog.d(SCOPE, "clicked finger print icon: ");

		try {
			BiometricAuth.instance.showPrompt(this);
		} catch (Throwable t) {
			showToastError(t.getMessage());
		}
	}

	private Button.OnClickListener cancelClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResultCode(RESULT_CANCELED);
		}
	};

	/**
	 * Compares requestCode with 1111, the code that PatternUtil.startCreatePattern launches with.
	 */
	private boolean isCreateRequest() {
		return requestCode == 1111;
	}

	/**
	 * With request 1111 the pattern is written to the fake-mode slot. Otherwise the main pattern
	 * hash and its display string are written together in one editor apply. In both cases the hash
	 * and display string are also returned in the result Intent.
	 */
	private void savePattern() {
		if (isCreateRequest()) {
			// saving for fake mode
			settings.getSavedPatternForFakeMode().put(encodePattern(recordedPattern));
		} else {
			// saving for normal unlock mode
			settings.getEditor().getSavedPattern().put(encodePattern(recordedPattern)).getSavedPatternString().put(patternToHtml(recordedPattern)).apply();
		}

		showSuccess(getString(R.string.pattern_saved));

		final Intent intent = new Intent();
		intent.putExtra(PATTERN_KEY, encodePattern(recordedPattern));
		intent.putExtra(PATTERN_STRING_KEY, patternToHtml(recordedPattern));
		setResultAndFinish(RESULT_OK, intent);
	}

	private void finishWithResultCode(int resultCode) {
		setResultAndFinish(resultCode, null);
	}

	/**
	 * Every exit path goes through here, so the result is set before finish(), and the fade
	 * transition replaces the default animation.
	 */
	private void setResultAndFinish(int resultCode, Intent intent) {
		AppLog.i(SCOPE, "sentResult: " + resultCode + ", requestCode:" + requestCode);

		setResult(resultCode, intent);

		finish();
		overridePendingTransition(R.anim.fade_jump_in, android.R.anim.fade_out);
	}

	/**
	 * One button serves both steps, chosen by its current text. Continue clears the grid and
	 * switches to confirm, disabled until the redraw matches. Confirm saves.
	 */
	private View.OnClickListener confirmClickListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getString(R.string.alp_cmd_continue).equals(confirmButton.getText())) {
				patternView.clearPattern();
				infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
				confirmButton.setText(R.string.alp_cmd_confirm);
				confirmButton.setEnabled(false);
			} else {
				savePattern();
			}
		}
	};
	private PatternView.OnPatternListener patternListener = new PatternView.OnPatternListener() {

		@Override
		public void onPatternCleared() {
			patternView.setDisplayMode(PatternView.DisplayMode.Correct);
			// While the button still reads continue, clearing discards the first recording so the
			// user starts over. After continue, only the prompt to redraw is shown.
			switch (mode) {
				case CreatePattern :
					// Disable continue button when user records a pattern
					// again.
					confirmButton.setEnabled(false);
					if (getString(R.string.alp_cmd_continue).equals(confirmButton.getText())) {
						recordedPattern = null;
						infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
					} else {
						infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
					}
					break;

				case ComparePattern :
					infoText.setText(R.string.alp_msg_draw_pattern_to_unlock);
					break;
			}
		}

		@Override
		public void onPatternCellAdded(List pattern) {

		}

		@Override
		public void onPatternStart() {
			patternView.setDisplayMode(PatternView.DisplayMode.Correct);
			switch (mode) {
				case CreatePattern :
					infoText.setText(R.string.alp_msg_release_finger_when_done);
					// Disable continue button when user records a pattern
					// again.
					confirmButton.setEnabled(false);
					// Starting a new drawing before continue is pressed throws away the previous
					// recording, so recordPattern treats this drawing as the first one.
					if (getString(R.string.alp_cmd_continue).equals(confirmButton.getText())) {
						recordedPattern = null;
					}
					break;
				case ComparePattern :

					break;
			}
		}

		// A completed drawing goes to recording in create mode and to verification in compare
		// mode.
		@Override
		public void onPatternDetected(List pattern) {
			switch (mode) {
				case CreatePattern :
					recordPattern(pattern);
					break;
				case ComparePattern :
					checkPattern(pattern);
					break;
			}
		}

	};

	private boolean hasExistingLock = false;

	private View changeBgView;

	private View resetPwdView;

	/**
	 * Builds a 3x3 HTML grid, for example for display in a TextView. Example: cells
	 * (0,0),(1,1),(2,2) fill positions 0, 4 and 8 with 1, 2 and 3. Every other position gets the
	 * empty-cell entity, and a line break follows positions 2 and 5 only.
	 */
	private String patternToHtml(List<PatternView.Cell> pattern) {
		// Each cell is numbered by its drawing order, at position row * 3 + column

		final String[] hexNumbers = new String[9];

		// If a pattern visits a cell twice, the later order number overwrites the earlier one.
		int count = 1;
		for (PatternView.Cell cell : pattern) {
			final int cellPos = cell.getRow() * 3 + cell.getColumn();
			hexNumbers[cellPos] = count++ + "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 9; ++i) {

			if (TextUtils.isEmpty(hexNumbers[i])) {
				sb.append("&#9675;&nbsp;&nbsp;");
			} else {
				sb.append(hexNumbers[i]).append("&nbsp;&nbsp;");
			}

			if ((i + 1) % 3 == 0 && i < 8) {
				sb.append("<br>");
			}
		}

		return sb.toString();
	}

	/**
	 * Runs from onCreate and again on every configuration change. The old views' text, button
	 * state and drawn pattern are read first, because setContentView replaces those views, and
	 * they are restored below.
	 */
	private void initViews() {
		// Save properties.
		final CharSequence infoTextValue = infoText != null ? infoText.getText() : null;
		final CharSequence confirmText = confirmButton != null ? confirmButton.getText() : null;
		final Boolean confirmTextStatus = confirmButton != null ? confirmButton.isEnabled() : null;
		final PatternView.DisplayMode displayMode = patternView != null ? patternView.getDisplayMode() : null;
		final List<PatternView.Cell> pattern = patternView != null ? patternView.getPattern() : null;

		setContentView(R.layout.lock_pattern_activity);
		containerView = findViewById(R.id.v_app_container);

		// Only in create mode with a pattern already saved, which means the user is changing the
		// lock. This case gets a fixed background and a different success color.
		hasExistingLock = mode == PatternMode.CreatePattern && !TextUtils.isEmpty(settings.getSavedPattern().get());
		PatternUtil.applyBackground(containerView, hasExistingLock, settings.getLockScreenBackground().get());

		resetPwdView = findViewById(R.id.v_pwd_reset);
		resetPwdView.setOnClickListener(v -> onPwdResetClick(v));

		usePrevLockButton = findViewById(R.id.v_use_prev_lock);
		Cons.LockMode lockMode = null;
		// A saved pattern takes precedence over a number lock. A number lock of -1 or null counts
		// as no lock, leaving lockMode null and the button hidden.
		final Integer numLock = settings.getSavedNumLock().get();
		final String patternLock = settings.getSavedPattern().get();
		if (!TextUtils.isEmpty(patternLock)) {
			lockMode = Cons.LockMode.Pattern;
		} else if (numLock != null && numLock.intValue() != -1) {
			lockMode = Cons.LockMode.Number;
		}

		AppLog.d(SCOPE, "init: lock :" + lockMode);
		usePrevLockButton.setVisibility(fingerprintMode && lockMode != null ? View.VISIBLE : View.GONE);
		final Cons.LockMode savedLockMode = lockMode;
		usePrevLockButton.setOnClickListener(new View.OnClickListener() {
			private void switchLockType(Cons.LockMode lockMode, DialogInterface dialog, int which) {
				// Stores 0 for pattern or 1 for number as the lock type, then restarts the app so
				// the new type takes effect.
				int lockType = lockMode == Cons.LockMode.Pattern ? 0 : 1;
				settings.getLockType().put(lockType);
				AppLog.d(SCOPE, "onClick: change to original lock: " + lockType);
				UiUtil.restartApp(PatternActivity.this);
			}

			@Override
			public void onClick(View v) {
				AppLog.d(SCOPE, "onClick: v_use_prev_lock");
				var builder = MaterialDialogUtil.INSTANCE.infoDialog(PatternActivity.this, getString(R.string.use_this_lock_type));
				int icon = savedLockMode == Cons.LockMode.Pattern ? R.drawable.pattern_svg_white : R.drawable.num_svg_white;
				builder.setIconRes(icon).setPositiveListener((d, w) -> {
					switchLockType(savedLockMode, d, w);
				}).setNegativeTextRes(android.R.string.cancel).show();
			}

		});

		changeBgView = findViewById(R.id.v_change);
		changeBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.d(SCOPE, "v_change clicked.");
				final FilterMenu.Builder builder = new FilterMenu.Builder(PatternActivity.this, changeBgView);

				final MenuOption gradItem = new ViewOption(createBgView(R.drawable.lock_grad_bg));
				gradItem.setCloseOnClick(true);
				builder.addOption(gradItem);

				for (String color : bgColors) {
					final MenuOption colorItem = new ViewOption(createColorBgView(color));
					colorItem.setCloseOnClick(true);
					builder.addOption(colorItem);
				}

				// Position 0 stores the @green marker, which applyBackground maps back to the
				// gradient. Example: position 2 stores bgColors[1], "#2b323b".
				builder.setListener(new OnOptionClickListener() {
					@Override
					public void onOptionClick(View v, int position) {
						AppLog.d(SCOPE, "Change to bg " + position);
						if (position == 0) {
							settings.getLockScreenBackground().put("@green");
							containerView.setBackgroundResource(R.drawable.lock_grad_bg);
						} else {
							settings.getLockScreenBackground().put(bgColors[position - 1]);
							containerView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColors[position - 1])));
						}
					}
				});

				final FilterMenu popup = builder.build();
				popup.show();

			}
		});

		infoText = findViewById(R.id.alp_lpa_text_info);

		patternView = findViewById(R.id.alp_lpa_lockPattern);
		patternView.setVisibility(fingerprintMode ? View.GONE : View.VISIBLE);
		if (hasExistingLock) {
			patternView.setColorSuccess(ColorUtil.getColorValue(this, R.color.pattern_success_chg));
		}

		fingerprintIcon = findViewById(R.id.v_fingerprint_icon);
		fingerprintIcon.setVisibility(fingerprintMode ? View.VISIBLE : View.GONE);
		fingerprintButton.setVisibility(fingerprintMode ? View.VISIBLE : View.GONE);
		if (fingerprintMode) {
			fingerprintButton.setOnClickListener(v -> onFingerprintClick(v));
		}

		footerView = findViewById(R.id.alp_lpa_layout_footer);
		cancelButton = findViewById(R.id.alp_lpa_button_cancel);
		cancelButton.setVisibility(fingerprintMode ? View.GONE : View.VISIBLE);
		confirmButton = findViewById(R.id.alp_lpa_button_confirm);
		confirmButton.setVisibility(fingerprintMode ? View.GONE : View.VISIBLE);

		patternView.setInStealthMode(inStealthMode);
		try {
			android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		} catch (Throwable t) {
		}
		patternView.setOnPatternListener(patternListener);

		// Restores the pattern drawn before a rotation, but only when both values were captured
		// from an earlier view.
		if (pattern != null && displayMode != null) {
			patternView.setPattern(displayMode, pattern);
		}

		switch (mode) {
			case CreatePattern :

				cancelButton.setOnClickListener(cancelClickListener);
				confirmButton.setOnClickListener(confirmClickListener);
				cancelButton.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.VISIBLE);
				changeBgView.setVisibility(View.GONE);
				resetPwdView.setVisibility(View.GONE);

				if (infoTextValue != null) {
					infoText.setText(infoTextValue);
				} else {
					infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
				}

				// Restores the continue or confirm label together with its enabled state, so a
				// rotation mid-flow does not reset the two-step creation.
				if (confirmText != null) {
					confirmButton.setText(confirmText);
					confirmButton.setEnabled(confirmTextStatus);
				}

				break;

			case ComparePattern :
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				changeBgView.setVisibility(View.VISIBLE);
				// The reset link stays hidden in fingerprint mode and when the pwd reset setting
				// is disabled.
				resetPwdView.setVisibility(fingerprintMode || settings.getDisablePwdReset().get() ? View.GONE : View.VISIBLE);

				if (infoTextValue != null) {
					infoText.setText(infoTextValue);
				} else {
					infoText.setText(R.string.alp_msg_draw_pattern_to_unlock);
				}
				break;
		}

	}

	/**
	 * Shows the error text, tints the fingerprint icon red and shakes it. The animation is loaded
	 * once and reused for later errors.
	 */
	private void showFingerprintError(String message) {
		infoText.setText(message);
		fingerprintIcon.setColorFilter(Color.parseColor("#FF4444"));

		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		}
		fingerprintIcon.startAnimation(shakeAnimation);

	}

	private View createBgView(int backgroundRes) {
		final View childView = getLayoutInflater().inflate(R.layout.lock_bg_item, null, false);
		((FrameLayout) childView.findViewById(R.id.v_bg)).setBackgroundResource(backgroundRes);

		return childView;
	}

	private View createColorBgView(String color) {

		final View childView = getLayoutInflater().inflate(R.layout.lock_bg_item, null, false);
		((FrameLayout) childView.findViewById(R.id.v_bg)).setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));

		return childView;
	}

	public void onBiometricDialogClosed() {
		AppLog.d(SCOPE, "onBiometricDialogClosed: ");
	}

	/**
	 * Falls back to the generic fingerprint error string when the platform sends an empty message.
	 */
	public void onBiometricError(int errorCode, CharSequence errString) {
		final String errMsg = TextUtils.isEmpty(errString) ? getString(R.string.fingerprint_error) : errString.toString();
		showFingerprintError(errMsg);
	}

	/**
	 * A biometric success finishes with RESULT_OK without checking any pattern.
	 */
	public void onBiometricSucceeded() {
		AppLog.d(SCOPE, "onBiometricSuccess: ");
		infoText.setText(R.string.fingerprint_success);
		fingerprintIcon.setColorFilter(Color.parseColor("#6DF1CC"));

		finishWithResultCode(RESULT_OK);
	}

	private Animation shakeAnimation;

	private ImageView fingerprintIcon;

	private boolean inStealthMode;

	/**
	 * Cancels and finishes this activity together with those below it in the same task, instead of
	 * returning to the previous screen.
	 */
	@Override
	protected void handleBackKey() {
		setResult(RESULT_CANCELED);
		finishAffinity();
	}

	/**
	 * After identity is verified for a reset, opens the create flow with request 1212, whose
	 * result handlePatternResult treats as a saved pattern.
	 */
	public void onPwdResetSuccess() {
		AppLog.d(SCOPE, "onPwdResetSuccess");
		showSuccess(getString(R.string.verify_id) + ": " + getString(R.string.success));

		PatternUtil.startResetPattern(this);
	}

	@Override
	protected boolean shouldUseBackCallback() {
		return true;
	}

	/**
	 * Rebuilds the layout by hand, so the state saved at the top of initViews is what survives the
	 * change.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		Log.d(SCOPE, "onConfigurationChanged()");
		super.onConfigurationChanged(conf);

		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.d(SCOPE, "onCreate: ");
		super.onCreate(savedInstanceState);
		settings = new AppPrefs(this);
		themeType = getIntent().getIntExtra("themeType", 0);
		inStealthMode = getIntent().getBooleanExtra("_In_Stealth_Mode", false);
		fingerprintMode = getIntent().getBooleanExtra("_Fingerprint_Mode", false);

		sharedPrefs = getSharedPreferences(SCOPE, Context.MODE_PRIVATE);

		// A missing mode extra defaults to creating a pattern.
		mode = (PatternMode) getIntent().getSerializableExtra(EXTRA_PATTERN_MODE);
		if (mode == null) {
			mode = PatternMode.CreatePattern;
		}

		maxRetry = getIntent().getIntExtra("PatternActivity.max_retry", 5);

		// load encrypter
		final Class<?> encrypterClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_ENCRYPTER_CLASS);
		if (encrypterClass != null) {
			try {
				IEncrypter.class.cast(encrypterClass.newInstance());
			} catch (Throwable t) {
				throw new InvalidEncrypterException();
			}
		}

		// Views must exist before onStart, which writes to infoText in fingerprint mode.
		initViews();
		showConsentForm();
	}

	/**
	 * Consent form errors are only logged, and any exception is caught, so the lock screen still
	 * opens.
	 */
	private void showConsentForm() {
		try {
			var consentForm = ConsentManager.getInstance(getApplicationContext());
			consentForm.requestConsentInfo(this, (FormError formError) -> {
				if (formError != null) {
					Log.w(SCOPE, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
				}
			});
		} catch (Throwable t) {
			AppLog.e(SCOPE, "showConsentFormIfRequired: ", t);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		AppLog.i(SCOPE, "onStart: ");

		// Runs on every start, so the biometric prompt comes back each time the screen returns to
		// the foreground.
		if (fingerprintMode) {
			infoText.setText(R.string.biometric_login);
			AppLog.i(SCOPE, "Start finger print auth");

			try {
				BiometricAuth.instance.showPrompt(this);
			} catch (Throwable t) {
				AppLog.e(SCOPE, "onStart: failed to launch fingerprint dialog", t);
				showToastError(t.getMessage());
			}
		}
	}

	void configVars() {
		AppLog.i(SCOPE, "configVars: ");

		dontExistOnLeaveThisTime();
	}

}

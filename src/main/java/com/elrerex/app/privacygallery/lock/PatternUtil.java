/*
 * Static helpers that launch PatternActivity_ and interpret what it returns. Each start method
 * passes a request code: 1212 to reset, 1111 to create, and 1313 to verify. The handle methods map
 * the same codes and result codes onto listener callbacks. applyBackground is shared with the
 * activity, so stored background values are read in one place.
 */
package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.dialog.TimeLocker;

import com.elrerex.app.privacygallery.R;

import app.log.AppLog;

public abstract class PatternUtil {

	/**
	 * On RESULT_OK, reads the hash and display string that savePattern puts in the result Intent.
	 * Any other result, or unknown request codes, gives onCancelled or nothing.
	 */
	public static void handlePatternResult(int requestCode, int resultCode, Intent data, PatternResultListener listener) {
		switch (requestCode) {
			case 1212 :
				if (resultCode == Activity.RESULT_OK) {
					listener.onPatternSaved(data.getStringExtra("PatternActivity.pattern"), data.getStringExtra("PatternActivity.pattern.string"));
				} else {
					listener.onCancelled();
				}
				break;

			case 1111 :
				if (resultCode == Activity.RESULT_OK) {
					listener.onPatternVerified(data.getStringExtra("PatternActivity.pattern"));
				} else {
					listener.onCancelled();
				}
				break;
		}
	}

	/**
	 * Result 8 is the code checkPattern uses when the fake-mode pattern matched. Every other
	 * non-OK result counts as a failure.
	 */
	public static void handleVerifyResult(int requestCode, int resultCode, Intent data, VerifyResultListener listener) {
		switch (requestCode) {
			case 1313 :
				if (resultCode == Activity.RESULT_OK) {
					listener.onVerifySucceeded();
				} else if (resultCode == 8) {
					// fake-mode pattern matched
					listener.onVerifyRedirect();
				} else {
					listener.onVerifyFailed();
				}
				break;
		}
	}

	public static void applyBackground(View containerView, boolean hasExistingLock, String bgColor) {
		if (hasExistingLock) {
			// special background
			containerView.setBackground(new ColorDrawable(Color.parseColor("#88AB8E")));
			return;
		}
		if (bgColor.equalsIgnoreCase("@green")) {
			containerView.setBackgroundResource(R.drawable.lock_grad_bg);
		} else if (bgColor.startsWith("#")) {
			containerView.setBackground(new ColorDrawable(Color.parseColor(bgColor)));
		}
	}

	/**
	 * Reset and create use the same mode and extras and differ only in request code. Create uses
	 * 1111, which makes savePattern store the fake-mode pattern.
	 */
	public static void startResetPattern(Activity activity) {
		TimeLocker.prepareLeaveWithoutLock(activity);

		final Intent intent = new Intent(activity, PatternActivity_.class);
		intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.CreatePattern);
		intent.putExtra("themeType", 0);
		intent.putExtra("requestCode", 1212);
		activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1212);
	}

	public static void startCreatePattern(Activity activity) {
		TimeLocker.prepareLeaveWithoutLock(activity);

		final Intent intent = new Intent(activity, PatternActivity_.class);
		intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.CreatePattern);
		intent.putExtra("themeType", 0);
		intent.putExtra("requestCode", 1111);
		activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1111);
	}

	/**
	 * Opens verification without a transition animation. REORDER_TO_FRONT brings an existing
	 * instance forward instead of stacking a new one.
	 */
	public static void startVerifyPattern(Activity activity, boolean isStealthMode, boolean isFirstTimeStealthFake) {
		AppLog.d("PatternUtil", "verifyPattern: ");
		TimeLocker.prepareLeaveWithoutLock(activity);

		final Intent intent = new Intent(activity, PatternActivity_.class);
		intent.putExtra(PatternActivity.EXTRA_PATTERN_MODE, PatternActivity.PatternMode.ComparePattern);
		intent.putExtra(PatternActivity.EXTRA_FAKE_MODE, isFirstTimeStealthFake);
		intent.putExtra("_In_Stealth_Mode", isStealthMode);
		intent.putExtra("themeType", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("requestCode", 1313);
		activity.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1313);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Verification outcomes, matching RESULT_OK, result code 8 and all other codes.
	 */
	public interface VerifyResultListener {
		void onVerifySucceeded();

		void onVerifyRedirect();

		void onVerifyFailed();
	}

	/**
	 * Creation outcomes. onPatternVerified is what request 1111 delivers on success.
	 */
	public interface PatternResultListener {
		void onPatternSaved(String pattern, String patternString);

		void onCancelled();

		void onPatternVerified(String pattern);
	}
}

// Stand-in for the device's biometric prompt (the app's auth.BiometricAuth wrapped the system
// prompt of a library that is not served): it asks the platform's fingerprint service
// (FingerprintManagerCompat) to authenticate and reports to the pattern lock screen:
// onBiometricSucceeded() on a recognised finger, onBiometricError(code, text) on a finger that is
// not recognised, on an error, or when the device has no sensor or no enrolled finger, and
// onBiometricDialogClosed() when the prompt ends. The lock screen takes these calls through
// BiometricAuth.Callback.
package auth;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public final class BiometricAuth {
    /** BiometricPrompt's codes for a missing sensor and for no enrolled finger. */
    public static final int ERROR_HW_NOT_PRESENT = 12;
    public static final int ERROR_NO_BIOMETRICS = 11;
    /** Code used here for a finger that was read but not recognised. */
    public static final int ERROR_NOT_RECOGNIZED = -1;

    public static final BiometricAuth instance = new BiometricAuth();

    /** What the prompt reports to the screen that showed it. */
    public interface Callback {
        void onBiometricSucceeded();

        void onBiometricError(int errorCode, CharSequence errString);

        void onBiometricDialogClosed();
    }

    private CancellationSignal cancellation;

    private BiometricAuth() {
    }

    public void showPrompt(Activity activity) {
        if (!(activity instanceof Callback)) {
            throw new IllegalArgumentException("The biometric prompt reports to a BiometricAuth.Callback screen only");
        }
        final Callback screen = (Callback) activity;
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
        if (!manager.isHardwareDetected()) {
            screen.onBiometricError(ERROR_HW_NOT_PRESENT, "No fingerprint sensor on this device");
            screen.onBiometricDialogClosed();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            screen.onBiometricError(ERROR_NO_BIOMETRICS, "No fingerprint enrolled on this device");
            screen.onBiometricDialogClosed();
            return;
        }
        if (cancellation != null) {
            cancellation.cancel();
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellation = signal;
        manager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                end(signal);
                screen.onBiometricSucceeded();
                screen.onBiometricDialogClosed();
            }

            @Override
            public void onAuthenticationFailed() {
                screen.onBiometricError(ERROR_NOT_RECOGNIZED, "Fingerprint not recognised");
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                end(signal);
                screen.onBiometricError(errMsgId, errString);
                screen.onBiometricDialogClosed();
            }
        }, null);
    }

    private void end(CancellationSignal signal) {
        if (cancellation == signal) {
            cancellation = null;
        }
    }
}

/*
 * Wraps the User Messaging Platform consent flow. requestConsentInfo refreshes consent status for
 * the activity and, on success, lets the library load and show the consent form when one is
 * required, reporting the outcome through ConsentCallback. A single instance holds the
 * ConsentInformation taken from the first context passed in. The privacy-options methods read the
 * stored requirement status and open the options form, so they depend on an earlier info update
 * having set that status.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.log.AppLog;

public class ConsentManager {
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    private void loadAndShowConsentForm(final Activity activity, final ConsentCallback callback) {
        loadAndShowConsentFormIfRequired(activity, callback);
    }

    private void loadAndShowConsentFormIfRequired(final Activity activity, final ConsentCallback callback) {
        AppLog.debug("GoogleMobileAdsConsentManager", "loadAndShowConsentFormIfRequired: ");
        // The library decides whether a form is needed, and the callback fires once the form is
        // dismissed or skipped; its FormError is null when nothing went wrong, so onFormError also
        // receives null on success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                loadAndShowResult -> {
                    callback.onFormError(loadAndShowResult);
                }
        );
    }

    public void requestConsentInfo(Activity activity, final ConsentCallback callback) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // The success path goes on to the form step, while a failed update goes straight to the
        // callback with its error and no form is shown.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadAndShowConsentForm(activity, callback),
                formError -> callback.onFormError(formError)
        );
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    public interface ConsentCallback {
        void onFormError(FormError error);
    }
}

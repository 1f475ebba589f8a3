/*
 * Checks the license in an AsyncTask against a service reached through the LicenseProtocol
 * callback, with a spinner dialog shown meanwhile. The background step sends a challenge and
 * requires the exact reply "OK". It then polls the status with fresh challenges, sleeping two
 * seconds after each waiting reply, for at most 150 polls. On the main thread the outcome is
 * stored through LicenseManager and shown in a dialog; failures carry a short code naming the
 * branch taken.
 */
package com.elrerex.app.privacygallery.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.elrerex.app.privacygallery.R;
import app.license.LicenseManager;
import app.license.LicenseProtocol;
import app.log.AppLog;

public class ValidateLicTask extends AsyncTask<Void, Void, Boolean> {
    private static final String tag = ValidateLicTask.class.getSimpleName();

    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set by doInBackground on each failure branch and read by onPostExecute for the failure
     * message; AsyncTask makes background writes visible there.
     */
    private String resultCode = null;

    Activity activity;
    /**
     * Its query methods can throw RemoteException, which is turned into code "0044".
     */
    private LicenseProtocol callback;

    public ValidateLicTask(Activity activity, LicenseProtocol callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the main thread before doInBackground starts; the last argument makes the
        // progress indeterminate.
        progressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.license),
                activity.getString(R.string.lic_checking), true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        // A fresh challenge is created for the first query and again for every poll.
        final String dec = LicenseManager.createChallenge();
        try {
            AppLog.debug(tag, "ask: " + dec);
            String answer = callback.queryLicense(dec);
            // The constant is on the left, so a null answer takes the "0000" branch instead of
            // throwing.
            if (!"OK".equals(answer)) {
                AppLog.debug(tag, "check failure.");
                resultCode = "0000";
            } else {
                final int AWAIT = 2;
                // 5 * 60 / 2 = 150 polls, with a two-second sleep after each waiting reply, so
                // about five minutes at most.
                int maxTry = 5 * 60 / AWAIT;
                initWaitCounter(maxTry);
                // poll until a final answer arrives or the tries run out
                boolean wait = true;
                // The loop ends when a non-waiting state arrives (wait becomes false) or when
                // shouldWait has been used up after 150 polls.
                while (wait && shouldWait()) {
                    final String dec2 = LicenseManager.createChallenge();
                    final String enc = callback.queryStatus(dec2);
                    AppLog.debug(tag, "answer: " + enc);
                    int ansRst = LicenseManager.parseCheckResult(enc);
                    AppLog.debug(tag, "decodedAnswer :" + ansRst);

                    // This state means the answer is not final yet: sleep, then poll again with a
                    // new challenge; every other state ends the loop.
                    if (LicenseManager.isPurchasedState(ansRst)) {
                        AppLog.debug(tag, "check result: in progress. let's wait " + AWAIT
                                + " seconds...");
                        try {
                            Thread.sleep(AWAIT * 1000);
                        } catch (InterruptedException e) {
                            // try to ignore me
                        }
                    } else {
                        wait = false;
                        if (LicenseManager.isValidLicense(ansRst)) {
                            AppLog.debug(tag, "check result: valid lic installed.");
                            result = true;
                        } else if (LicenseManager.isFailedLicense(ansRst)) {
                            AppLog.debug(tag, "check result: failed, bcs invalid lic");
                            // Each failure code is a prefix followed by the parsed status, e.g.
                            // status 5 in this branch gives "0015".
                            resultCode = "001" + ansRst;
                        } else if (LicenseManager.isInvalidLicense(ansRst)) {
                            AppLog.debug(tag, "check result: oh, lic is invalid");
                            resultCode = "002" + ansRst;
                        } else {
                            AppLog.debug(tag, "check result: unknown");
                            resultCode = "003" + ansRst;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            AppLog.error(tag, "check result: contact lic pkg failed", e);
            resultCode = "0044";
        }

        return result;
    }

    private int waitCounter = 0;

    /**
     * Returns true and counts down while the counter is positive, so with 150 it returns true 150
     * times and then false. The counter starts at 0, so initWaitCounter must run before the loop.
     */
    private boolean shouldWait() {
        if (waitCounter > 0) {
            waitCounter--;

            return true;
        }

        return false;
    }

    private void initWaitCounter(int waitCounter) {
        AppLog.debug(tag, "initAWaitAndCheck " + waitCounter);
        this.waitCounter = waitCounter;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The dismiss is guarded, so a failure here doesn't prevent the license status from being
        // recorded below.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
                // we tried, but don't care
            }
        }

        final LicenseManager lic = LicenseManager.getInstance((Context) activity);

        // The status and verify time are stored before the dialog; the show is guarded too, so a
        // failing dialog leaves the stored result in place.
        if (result) {
            lic.setLicenseStatus(true);

            lic.updateVerifyTime();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.license);
            builder.setMessage(R.string.lic_check_succeed);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            try {
                builder.create().show();
            } catch (Throwable t) {
                AppLog.warn(tag, t);
            }
        } else {
            lic.setLicenseStatus(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The code is appended in brackets, e.g. "[0000]" when the first query was not
            // answered "OK".
            builder.setMessage(activity.getString(R.string.lic_check_failed)
                    + " [" + resultCode + "]");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            try {
                builder.create().show();
            } catch (Throwable t) {
                AppLog.warn(tag, t);
            }
        }
    }

}

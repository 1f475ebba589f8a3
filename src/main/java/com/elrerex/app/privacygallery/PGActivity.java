/*
 * Base activity that sets up shared behavior: a process-wide crash handler, EventBus registration,
 * a blocking progress dialog, and a fading "sticky message" banner. The resumed flag, set true in
 * onStart and false in onStop, gates most UI work. Background checks run off the UI thread and
 * hand back to it through @UiThread methods. These checks are a delayed scan for installed cleaner
 * apps and the reporting that follows a HiddenFilesMissingEvent.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrerex.app.privacygallery.hide.HiddenFolderEvent;
import com.elrerex.app.util.ActivityUtils;
import com.elrerex.app.util.StartupConfig;
import com.elrerex.app.util.ThemeHelper;
import com.elrerex.tool.log.Diagnostics;
import com.elrerex.tool.log.ErrorReporter;
import app.log.AppLog;
import com.elrerex.tool.util.Analytics;
import com.elrerex.tool.util.AppInfo;
import com.elrerex.tool.util.AppScanner;
import com.elrerex.tool.util.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class PGActivity extends Activity {

    /**
     * onStart and onStop forward to this helper after updating resumed.
     */
    protected ActivityUtils lifecycleHelper = new PGActivityUtils(this);

    public ActivityUtils getLifecycleHelper() {
        return lifecycleHelper;
    }

    protected ProgressDialog blockingDialog;

    @Pref
    PhotoPrefs prefs;

    @Bean
    protected ThemeHelper colorHelper;

    private Handler handler;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * The field is static, so it is shared by every instance in the process; it stays null until
     * the first activity replaces the default handler, and then it holds the earlier handler.
     */
    static Thread.UncaughtExceptionHandler defaultCrashHandler = null;

    @Bean
    AppScanner cleanerScanner;

    /**
     * Limits the missing-files banner and its follow-up reports to one per activity instance.
     */
    protected boolean missingFilesWarned = false;

    protected int shortDelayMs = 2000;
    protected int longDelayMs = 5000;

    protected ThemeHelper getColorHelper() {
        return colorHelper;
    }

    /**
     * Subclasses return true to lift the banner above the bottom inset stored in paddings[7].
     */
    protected boolean shouldPadStickyMessage() {
        return false;
    }

    protected void applyTheme(final ViewGroup screen, final int color) {
        // When toHexColor yields six digits such as 3366CC, bold is #3366CC and light is
        // #993366CC, where an alpha of 0x99 gives about 60% opacity.
        int boldColor = Color.parseColor("#" + UiUtils.toHexColor(color));
        int lightColor = Color.parseColor("#99" + UiUtils.toHexColor(color));
        paddings = getColorHelper().applyColors(screen, true, false, true, boldColor,
                boldColor, lightColor, Color.WHITE);
    }

    protected void applyLightTheme(final ViewGroup screen, final int color) {
        final int boldColor = Color.parseColor("#" + UiUtils.toHexColor(color));
        int lightColor = Color.parseColor("#99" + UiUtils.toHexColor(color));

        // The only difference from applyTheme is that the fourth argument here is false rather
        // than true.
        paddings = getColorHelper().applyColors(screen, true, false, false, boldColor,
                boldColor, lightColor, Color.WHITE);
    }

    /**
     * This starts with eight zeros until applyColors returns real values; showStickyMessage reads
     * index 7 as the bottom padding.
     */
    protected int[] paddings = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is installed before super.onCreate so that failures during the rest of
        // creation reach it.
        setupCrashHandler();

        super.onCreate(savedInstanceState);

        fadeInAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);

        handler = new Handler();

        StartupConfig.apply(this, prefs.startupOption().get());

        // Registration lets the onEventMainThread methods receive their events on the main thread;
        // onDestroy unregisters so the bus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    private void setupCrashHandler() {
        try {
            Thread.UncaughtExceptionHandler currentHandler = Thread
                    .getDefaultUncaughtExceptionHandler();

            // The handler is replaced only while nothing has been saved yet, so later activities
            // leave the first replacement in place.
            if (defaultCrashHandler == null
                    && !(defaultCrashHandler instanceof PGUncaughtExceptionHandler)) {
                AppLog.debug("PGActivity", "save old and define new default handler");
                defaultCrashHandler = currentHandler;
                Thread.setDefaultUncaughtExceptionHandler(new PGUncaughtExceptionHandler());
            }

        } catch (Throwable t) {
            // A failure is logged and activity creation goes on.
            AppLog.error("PGActivity", t);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void showBlockingProgress() {
        AppLog.debug("PGActivity", "showBlockingProgressDialog");
        showBlockingProgressDialog(null);
    }

    @UiThread(propagation = Propagation.REUSE)
    protected void showBlockingProgressDialog(String msg) {
        // Nothing is shown unless the activity is between onStart and onStop.
        if (isAppActive()) {
            AppLog.verbose("PGActivity", "showBlockingProgressDialog " + msg);

            // The dialog is created at most once per activity and reused after that.
            synchronized (this) {
                if (blockingDialog == null) {
                    // Indeterminate and not cancelable, so the back key cannot dismiss it; a null
                    // msg falls back to the please-wait string.
                    blockingDialog = ProgressDialog.show(this, null, (msg == null ? getString(R.string.pls_wait) : msg), true, false);
                }
            }

            if (!blockingDialog.isShowing()) {
                blockingDialog.show();
            }

            // This updates the message when the dialog already existed with older text.
            if (msg != null) {
                blockingDialog.setMessage(msg);
            }
        }
    }

    @UiThread(propagation = Propagation.REUSE)
    protected void dismissBlockingProgressDialog() {
        if (blockingDialog != null && blockingDialog.isShowing()) {
            // Any throwable from dismiss is swallowed so callers never see it.
            try {
                blockingDialog.dismiss();
            } catch (Throwable t) {
            }
        }
    }

    void showHiddenFolderWarning(HiddenFolderEvent event) {
        // Type 0 refers to the fixed "/sdcard/.pg" folder, type 1 to event.path; any other type
        // leaves show false.
        boolean useHost = (event.type == 0) ? true : false;

        String dotPgTag = "<b>" + (useHost ? "/sdcard/.pg" : event.path) + "</b>";
        boolean show = false;
        // Each type has its own "don't show again" preference.
        show = event.type == 0 ? !prefs.skipPgFolderWarning().get()
                : (event.type == 1 ? !prefs.skipHiddenFolderWarning().get() : false);
        if (show) {
            showStickyMessage(
                    Html.fromHtml(getString(
                            R.string.warn_not_delete_hidden_folder, dotPgTag)),
                    8000L, new HiddenFolderWarningListener(this, useHost));
        }
    }

    @UiThread
    public void showStickyMessage(CharSequence msg, long duration,
            View.OnClickListener dontShowListener) {
        final View v = findViewById(R.id.v_sticky_msg);
        // Layouts without the v_sticky_msg view make this method do nothing.
        if (v != null && shouldPadStickyMessage()) {
            v.setPadding(0, 0, 0, paddings[7]);
        }
        if (v != null) {
            v.setClickable(true);
            fadeInView(v);

            TextView text = (TextView) v.findViewById(android.R.id.message);
            ImageButton removeBtn = (ImageButton) v
                    .findViewById(R.id.remove_btn);

            text.setText(msg);
            removeBtn.setOnClickListener(new StickyMessageRemoveListener(this, v,
                    dontShowListener));

            // Hiding is scheduled whether or not the user taps the remove button.
            hideViewDelayed(v, duration);
        }
    }

    private void fadeInView(View v) {
        // A banner that is already visible is not re-faded, so repeated messages only swap the
        // text.
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            v.clearAnimation();
            v.startAnimation(fadeInAnimation);
        }
    }

    private void hideViewDelayed(View parentLayout, long duration) {
        // The handler is created in onCreate, so calls made before then schedule no hide.
        if (handler != null) {
            handler.postDelayed(new StickyMessageHideTask(this, parentLayout),
                    duration);
        }
    }

    private void fadeOutView(View v) {
        // Views that are already GONE are not animated again.
        if (v != null && v.getVisibility() != View.GONE) {
            fadeOutAnimation.setAnimationListener(new FadeOutListener(this, v));
            v.clearAnimation();
            v.startAnimation(fadeOutAnimation);
        }
    }

    @UiThread(propagation = Propagation.REUSE)
    protected void showToast(int msgRes) {
        UiUtils.toast((Context) this, msgRes);
    }

    @UiThread(propagation = Propagation.REUSE)
    protected void showToastMessage(String msg) {
        UiUtils.toast(this, msg);
    }

    public void onEventMainThread(LargeFileTestEvent event) {
        AppLog.debug("PGActivity", "on large file test event received.");
        // A toast is shown so the user expects a long wait.
        showToast(R.string.pls_wait_minutes);
    }

    public void onEventMainThread(HiddenFilesMissingEvent event) {
        AppLog.debug("PGActivity",
                "detected some hidden files are gone! " + event.path);
        // The configuration file is told apart by an exact path match, which changes the analytics
        // label and the scanner call.
        boolean cfgFileMissing = "/sdcard/.pg/.cfg1".equals(event.path);
        if (!missingFilesWarned) {
            missingFilesWarned = true;
            // 180000 ms keeps this banner up for three minutes.
            showStickyMessage(
                    Html.fromHtml(getString(R.string.missing_hidden_files_details, "<b>" + event.describe() + "</b>")),
                    180000L, new MissingFilesMessageListener(this));

            // The scanner is told first; then analytics and diagnostics follow on background
            // threads.
            cleanerScanner.onHiddenFilesMissing(this, cfgFileMissing);
            saveMissingFlag(cfgFileMissing);
            checkLargeFiles();
        }
    }

    @Background
    void checkLargeFiles() {
        Diagnostics.check();
    }

    @Background
    void saveMissingFlag(boolean cfgFileMissing) {
        // One event is sent per warned instance, labelled by whether the configuration file was
        // the one missing.
        Analytics.sendEvent(this, "pg_folder", cfgFileMissing ? "missing_cfg"
                : "missing_file", 1L);
    }

    /**
     * This runs one second later on a background thread, so resumed is checked here and again
     * after the scan, since the activity may stop meanwhile.
     */
    @Background(delay = 1000)
    void checkSdcardCleanerApps() {
        AppLog.debug("PGActivity", "checkSdcardCleanerApps " + resumed);
        if (resumed && prefs != null && prefs.checkCleanerApps().get()) {
            try {
                ArrayList<AppInfo> cleanerApps = cleanerScanner.findApps(cleanerKeywords, cleanerPackages);
                if (resumed && cleanerApps != null) {
                    if (cleanerApps.size() > 0) {
                        showSdcardCleanerApps(cleanerApps);
                    } else {
                        AppLog.debug("PGActivity", "can't find any suspicious apps");
                        // When nothing suspicious is found the preference turns off, so later
                        // scans are skipped; when apps are found it stays on, so the dialog can
                        // return.
                        prefs.checkCleanerApps().put(false);
                    }
                }
            } catch (Throwable t) {
                // Scan failures are reported and go no further.
                ErrorReporter.report("check sdcard cleaner apps failed.", t);
            }
        }
    }

    protected boolean isAppActive() {
        return resumed;
    }

    @InstanceState
    protected boolean resumed = false;

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug("PGActivity", "onStop");

        // The flag is cleared before the helper hears of the stop, so UI methods already refuse to
        // show anything.
        resumed = false;
        lifecycleHelper.onActivityStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug("PGActivity", "onStart");

        resumed = true;
        lifecycleHelper.onActivityStart();

    }

    /**
     * findApps looks for these package names along with the keywords below.
     */
    private String[] cleanerPackages = new String[] { "com.tencent.qqpimsecure", "eu.thedarken.sdm", "com.iobit.mobilecare", "cn.com.opda.android.clearmaster", "com.spamfighteraps.android.fulldiskfighter" };
    private String[] cleanerKeywords = new String[] { "clean", "clear" };

    @UiThread
    void showSdcardCleanerApps(ArrayList<AppInfo> appInfoList) {
        AppLog.debug("PGActivity", "showSdcardCleanerApps " + AppInfo.toListString(appInfoList));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(
                R.layout.sdcard_cleaner_warning, null);
        GridView appListGV = (GridView) v.findViewById(R.id.v_app_list);
        appListGV.setAdapter(new CleanerAppAdapter(this, appInfoList));
        builder.setView(v);

        // The positive button only carries the cancel label; "don't show" sits on the negative
        // button.
        builder.setPositiveButton(android.R.string.cancel, new CleanerDialogCancelListener(this));
        builder.setNegativeButton(R.string.dont_show,
                new CleanerDialogDontShowListener(this));
        try {
            AppLog.debug("PGActivity", "show cleaner apps dialog");
            // The dialog is skipped if the activity stopped between the scan and this post.
            if (resumed) {
                builder.create().show();
            }
        } catch (Throwable t) {
            AppLog.error("PGActivity", t);

        }
    }

}

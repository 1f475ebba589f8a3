/*
 * Base activity for the gallery screens, handling app locking, theming, crash routing and an
 * optional advanced-hiding setup that needs access to a removable SD card. Pressing home (a user
 * leave hint) stores a one-shot lock flag in preferences, and the next onResume reads and clears
 * that flag and restarts the app to bring up its lock. The SD card flow shows a dialog with a
 * looping step animation that runs on a StepGuideThread, then opens the system folder picker. The
 * picker result must be the card root before a persistable permission is taken. Hidden-folder
 * events from the EventBus are turned into warning dialogs or sticky tips, depending on the folder
 * and on per-message "don't show" preferences.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;

import app.bean.AppInfoBase;
import app.bean.AvailabilityChecks;
import app.bean.ProgressDialogController;
import app.bean.StickyMessageController;
import app.core.AppPrefs;
import app.core.HiddenFilesGoneEvent;
import app.core.LargeFileTestEvent;
import app.dialog.IconUtils;
import app.dialog.MaterialDialogUtil;
import app.dialog.MinDurationTimer;
import app.dialog.SystemUtil;
import app.dialog.TimeLocker;
import app.dialog.Triple;
import com.mikepenz.iconics.typeface.IIcon;
import app.license.LicenseManager;
import app.ui.AdUtil;
import app.ui.PrefsHelper;
import app.ui.StorageUtil;
import app.ui.ThreadUtil;
import app.ui.UiUtil;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.room.AppDb;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.mikepenz.iconics.view.IconicsTextView;

import compat.BuildVersion;

import dialog.StyledDialogBuilder;

import de.greenrobot.event.EventBus;

import app.log.AppLog;
import app.log.CrashReporter;
import app.log.RemoteLog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import viewmodel.ThemeViewModel;

import toast.AlertUtil;

import java.io.File;
import java.util.List;

public abstract class GalleryActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "PGActivity";
    /**
     * Path segments are matched against these names case-insensitively; the spelling returned is
     * the one in this array, not the one in the path.
     */
    private static String[] chatAppNames = new String[]{"WhatsApp", "WeiXin", "Viber", "LINE", "Snapchat", "Telegram", "Instagram", "Facebook"};
    protected AppInfoBase fileManager;
    protected StickyMessageController tipHelper;
    protected ProgressDialogController sessionStore;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * The default handler that was in place before CrashHandler was installed, kept process-wide
     * so unhandled crashes can be passed on to it.
     */
    private static Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * The only guide animation this activity tracks; a new one cancels the old one first so two
     * threads never update the same dialog views.
     */
    private StepGuideThread stepGuideThread;
    protected AppDb database;

    /**
     * Indexed by the theme color preference, in step with themeColorPrimaries, so both arrays must
     * keep the same length and order.
     */
    protected int[] overlayThemeStyles = new int[]{R.style.OverlayPrimaryColor1, R.style.OverlayPrimaryColor2,
            R.style.OverlayPrimaryColor3, R.style.OverlayPrimaryColor4};
    protected int[] themeColorPrimaries = new int[]{R.color.theme_color_1_primary, R.color.theme_color_2_primary,
            R.color.theme_color_3_primary, R.color.theme_color_4_primary};
    protected boolean wasRecreated = false;
    protected AppPrefs appPrefs;
    /**
     * Set by dontExistOnLeave and never cleared here, so every later leave hint stays exempt from
     * locking for this activity instance.
     */
    private boolean skipLockOnLeave = false;
    /**
     * One-shot exemption, cleared by the next leave hint or by onPause, whichever comes first.
     */
    private boolean skipLockOnLeaveOnce = false;
    private boolean lockOnLeaveEnabled = true;
    public boolean userLeftApp = false;
    private boolean restoreLockOnStart = false;

    protected boolean lockedOnResume = false;

    protected boolean adsLoaded = false;

    /**
     * Locking is done by restarting the app, not by showing a view over this activity.
     */
    protected TimeLocker lockCallback = new TimeLocker() {
        @Override
        public void lock() {
            AppLog.debug("PGActivity", "Lock the app. " + this.toString());
            UiUtil.restartApp(GalleryActivity.this);
        }
    };

    /**
     * Elapsed time returned by lockCallback.onLeave in onPause, passed back to checkLock in
     * onStart when restoreLockOnStart is set.
     */
    protected long lockElapsedMillis = 0;

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread, so the toast can
     * be shown directly.
     */
    public void onEventMainThread(LargeFileTestEvent event) {
        AppLog.debug(PREFS_NAME, "on large file test event received.");
        showProgressMessage(R.string.pls_wait_minutes);
    }

    public void onEventMainThread(HiddenFilesGoneEvent event) {
        AppLog.debug(PREFS_NAME, "detected some hidden files are gone! " + event.path);
    }

    protected void loadDefaultBannerAds() {
        loadBannerAds(null);
    }

    protected void loadBannerAds(String adUnitArg) {
        try {
            AppLog.info(PREFS_NAME, "loadBannerAds");
            AdUtil.showBannerAdWithUnit(this, adUnitArg);
        } catch (Throwable e) {
            AppLog.error(PREFS_NAME, "failed to load ads: ", e);
        }
    }

    /**
     * The read-and-clear of the lock flag is synchronized on the class, so two activity instances
     * resuming at once cannot both see it set; only the one that clears it restarts the app.
     */
    protected void checkLockOnResume() {
        boolean hasLock = false;
        synchronized (GalleryActivity.class) {
            if (appPrefs.getLockOnce().get()) {
                AppLog.debug(PREFS_NAME, "onResume: lock screen.");
                appPrefs.getLockOnce().put(false);

                hasLock = true;
            }
        }
        if (hasLock) {
            lockedOnResume = true;
            UiUtil.restartApp(this);
        }
    }

    static Thread.UncaughtExceptionHandler getPreviousExceptionHandler() {
        return previousExceptionHandler;
    }

    /**
     * Installs CrashHandler at most once per process: not when a previous handler is already
     * saved, and not when the current default is already a CrashHandler. Chaining to itself would
     * loop.
     */
    private void installCrashHandler() {
        try {
            Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

            if (previousExceptionHandler == null && !(originalHandler instanceof CrashHandler)) {
                AppLog.info(PREFS_NAME, "save old and define new default handler");
                previousExceptionHandler = originalHandler;
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        } catch (Throwable e) {
            AppLog.exception(PREFS_NAME, e);
        }
    }

    /**
     * Returns the first path segment, scanning from the root, that equals a listed chat app name.
     * For example, a path whose third segment matches the fourth array entry in any case returns
     * that entry. Null, empty or separator-free input gives null, as does a path with no matching
     * segment.
     */
    private String findChatAppName(String source) {
        if (!TextUtils.isEmpty(source) && source.contains(File.separator)) {
            String[] paths = source.split(File.separator);
            if (paths != null) {
                for (String pathPart : paths) {
                    if (TextUtils.isEmpty(pathPart)) {
                        continue;
                    }

                    for (String appName : chatAppNames) {
                        if (pathPart.equalsIgnoreCase(appName)) {
                            return appName;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Picks the error text for a wrong picker choice from where the chosen folder lives: a
     * subfolder of the card versus internal storage.
     */
    private String getSubfolderErrorMessage(File selectedDir) {
        if (selectedDir == null) return null;

        if (StorageUtil.isOnSecondaryStorage(this, selectedDir)) {
            return getString(R.string.do_not_select_subfolder);
        } else {
            return getString(R.string.do_not_select_internal_storage);
        }
    }

    /**
     * Builds the guide view for the SD card dialog and starts a looping animation through three
     * steps, each shown for 3500 ms. The first step has description id 0, which StepGuideThread
     * treats as "hide the description".
     */
    private View createSdcardGuideView(String errMsg) {
        AppLog.debug(PREFS_NAME, "getSdcardGuideView: ");
        View view = getLayoutInflater().inflate(R.layout.micro_sdcard_permission_guide, null, false);
        ImageView guideImage = view.findViewById(R.id.v_guide_img);
        TextView stepNumView = view.findViewById(R.id.v_step_num);
        TextView stepDescView = view.findViewById(R.id.v_step_desc);
        IconicsTextView errorMsgView = view.findViewById(R.id.v_error_msg);

        View errorCard = view.findViewById(R.id.v_error_msg_card);
        errorCard.setVisibility(TextUtils.isEmpty(errMsg) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(errMsg)) {
            // The {gmi-info} token is an Iconics icon placeholder that IconicsTextView renders as
            // an icon before the text.
            errorMsgView.setText("{gmi-info} " + errMsg);
        }

        int[] imgIds = new int[]{
                R.drawable.gd_sdcard_2,
                R.drawable.gd_sdcard_3,
                R.drawable.gd_sdcard_4
        };
        int[] numbers = new int[]{
                1,
                2,
                3
        };
        int[] stepDescIds = new int[]{
                0, // no description for the first step
                R.string.gd_sdcard_steps_2,
                R.string.gd_sdcard_steps_3
        };

        if (stepGuideThread != null) {
            stepGuideThread.cancel();
        }
        stepGuideThread = new StepGuideThread(guideImage, imgIds, stepNumView, numbers, stepDescView, stepDescIds, 3500);
        stepGuideThread.start();

        return view;
    }

    private void onBackKeyPressed() {
        AppLog.info(PREFS_NAME, "onBackKeyPressed: ");
        handleBackKey();
    }

    /**
     * Every user toggle is undone. Turning it on opens the SD card guide but leaves the switch
     * off, and turning it off switches it back on. The state only changes through the permission
     * flow.
     */
    private void onAdvHidingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppLog.debug(PREFS_NAME, "onCheckedChanged: checked adv hiding switch");
            showMicroSdcardGuide();
            buttonView.setChecked(false);
        } else {
            buttonView.setChecked(true);
        }
    }

    private void suppressAppWarning(String appName, DialogInterface dialog, int which) {
        PrefsHelper.getInstance(this).putBool(appName, true);
    }

    /**
     * Writes one of two separate "don't show" flags, one for the image-folder tip and one for the
     * video-folder tip.
     */
    private void saveDontShowPreference(boolean rename, DialogInterface sd, int which) {
        if (rename) {
            appPrefs.getDontShowMsgRename().put(true);
        } else {
            appPrefs.getDontShowMsgMedia().put(true);
        }
    }

    private void showDontShowDialog(final boolean rename, View container) {
        MaterialDialogUtil.INSTANCE.infoDialog(this, getString(R.string.do_not_show_this_msg))
                .setPositiveListener((sd, which) -> saveDontShowPreference(rename, sd, which))
                .setNegativeTextRes(android.R.string.cancel)
                .show();
    }

    private void onExitConfirmed(DialogInterface sd, int which) {
        finish();
    }

    /**
     * The dialog is built with autoDismiss(false), so each button handler must dismiss it itself.
     */
    private void onSdcardPermissionCancelled(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        cancelStepGuide();
    }

    /**
     * The guide animation is stopped and the dialog dismissed before the picker opens.
     */
    private void onSdcardGuideConfirmed(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (stepGuideThread != null) {
            stepGuideThread.cancel();
        }
        requestMicroSdcardPermission();
    }

    /**
     * Accepts the picker result only when the chosen folder is exactly the removable card root. A
     * subfolder, internal storage or an unresolvable URI shows an error toast and reopens the
     * guide dialog with a matching message. A cancelled result stops the animation and shows a
     * toast.
     */
    protected void onSdcardPermissionResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            AppLog.debug(PREFS_NAME, "onActivityResult_microSdcardPermission: RESULT_OK");
            Uri treeUri = data.getData();
            AppLog.debug(PREFS_NAME, "onActivityResult_microSdcardPermission: treeUri is " + treeUri.toString());
            File selectedDir = StorageUtil.uriToFile(this, treeUri);
            String microSdcardDir = StorageUtil.getRemovableSdcardPath(this);
            if (selectedDir == null || TextUtils.isEmpty(microSdcardDir) || !(new File(microSdcardDir).equals(selectedDir))) {
                showToastError(getString(R.string.incorrect_dir) + ": " + (selectedDir == null ? "" : selectedDir.getAbsolutePath()));
                showMicroSdcardPermissionDialog(getSubfolderErrorMessage(selectedDir));
            } else {
                AppLog.debug(PREFS_NAME, "onActivityResult_microSdcardPermission: req dir is micro sdcard dir root");

                // takePersistableUriPermission accepts only the read and write grant bits, so the
                // other intent flags are masked off before the call.
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                // The URI string is stored so the grant can be found again after restarts, since
                // the permission itself persists with the system.
                appPrefs.getTreeUriWithPermissions().put(treeUri.toString());

                onSdcardUriGranted(treeUri); //callback
            }
        } else {
            showToastError(getString(R.string.operation_cancelled));
            cancelStepGuide();
        }
        return;
    }

    /**
     * Hook for subclasses; by default it forwards to the regular back dispatcher.
     */
    protected void handleBackKey() {
        pressBackKey();
    }

    protected void onRequireAdvHidingDeclined() {
    }

    protected void onRecommendAdvHidingDeclined() {
    }

    private void onRequireAdvHidingYes(DialogInterface sd, int which) {
        showMicroSdcardGuide();
    }

    private void onRequireAdvHidingNo(DialogInterface sd, int which) {
        onRequireAdvHidingDeclined();
    }

    private void onRecommendAdvHidingYes(DialogInterface sd, int which) {
        showMicroSdcardGuide();
    }

    private void onRecommendAdvHidingNo(DialogInterface sd, int which) {
        onRecommendAdvHidingDeclined();
    }

    protected void cancelStepGuide() {
        if (stepGuideThread != null) {
            stepGuideThread.cancel();
        }
    }

    protected void pressBackKey() {
        AppLog.info(PREFS_NAME, "pressBackKey: ");
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Opens the system folder picker, preset to the removable card when its path is known, under
     * request code 601.
     */
    protected void requestMicroSdcardPermission() {
        AppLog.debug(PREFS_NAME, "requestMicroSdcardPermission: ");
        TimeLocker.prepareLeaveWithoutLock(this);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        String microSdcardPath = StorageUtil.getRemovableSdcardPath(this);
        if (!TextUtils.isEmpty(microSdcardPath)) {
            Uri initUri = StorageUtil.toTreeUri(new File(microSdcardPath));
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initUri);
        }

        try {
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the system from calling onUserLeaveHint here, so
            // opening the picker does not arm the lock-on-leave flag.
            startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 601);
        } catch (Throwable e) {
            showToastError("Can't launch Sdcard picker. " + e.getMessage());
        }
    }

    protected void onSdcardUriGranted(Uri treeUri) {
    }

    protected void onAfterCreate() {
    }

    /**
     * Each triple holds a menu item id, the icon to draw and a third value passed on to
     * IconUtils.getIcon; a missing menu item id makes findItem return null.
     */
    protected void tintMenuIcons(Menu menu, List<Triple<Integer, IIcon, Integer>> ids) {
        for (Triple<Integer, IIcon, Integer> id : ids) {
            menu.findItem(id.first).setIcon(IconUtils.getIcon(this, id.second, id.third));
        }
    }

    /**
     * Called in onCreate before super.onCreate. The back callback is registered only on API 33 and
     * later, and only when a subclass returns true from shouldUseBackCallback.
     */
    protected void initBackCallbacks() {
        EdgeToEdge.enable(this,
                SystemBarStyle.auto(0, 0, sysResources -> true),
                SystemBarStyle.auto(0, 0, sysResources -> true)
        );

        if (BuildVersion.isAtLeastT() && shouldUseBackCallback()) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> onBackKeyPressed());
        }
    }

    protected void setupWindowInsets() {
        // Setup ads with window inset Padding
        View adWrapper = findViewById(R.id.adview_wrapper);
        // Only unlicensed installs that have an ad wrapper get the padding, which matches the
        // system bar insets on every side. The insets are returned unconsumed so other views still
        // receive them.
        if (!LicenseManager.hasLicense(this) && adWrapper != null) {
            ViewCompat.setOnApplyWindowInsetsListener(adWrapper, (v, windowInsets) -> {
                AppLog.debug(PREFS_NAME, "setupWindowNaviBar: called inset");
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top,
                        insets.right, insets.bottom);
                return windowInsets;
            });
        }

    }

    /**
     * True only before Android 11, and only when a removable card path is found.
     */
    protected boolean needsSdcardPermission() {
        return !SystemUtil.isAndroid11OrLater() && !TextUtils.isEmpty(StorageUtil.getRemovableSdcardPath(this));
    }

    /**
     * Pressing OK finishes the activity, so this dialog is for errors this screen cannot continue
     * past.
     */
    protected void showErrorDialog(int errMsg) {
        new StyledDialogBuilder(this)
                .setColorRes(R.color.msg_warn)
                .setMessageRes(errMsg)
                .setIcon(IconUtils.getDialogIcon(this, MaterialDesignIconic.Icon.gmi_alert_circle))
                .setPositiveTextRes(android.R.string.ok)
                .setPositiveListener(this::onExitConfirmed)
                .setShowDivider(true)
                .show();
    }

    protected void showMicroSdcardGuide() {
        showMicroSdcardPermissionDialog(null);
    }

    /**
     * Clears any pending lock and exempts every later leave from locking for this activity
     * instance.
     */
    protected void dontExistOnLeave() {
        AppLog.info(PREFS_NAME, "dontExistOnLeave: ");

        if (appPrefs.getLockOnce().get()) {
            appPrefs.getLockOnce().put(false);
        }
        skipLockOnLeave = true;
    }

    /**
     * The dialog cannot be dismissed by tapping outside or by back; it closes only through its OK
     * and Cancel handlers, which also stop the guide animation.
     */
    protected void showMicroSdcardPermissionDialog(String errMsg) {
        AppLog.debug(PREFS_NAME, "showMicroSdcardPermissionDialog: " + errMsg);
        View infoView = createSdcardGuideView(errMsg);
        MaterialDialog mMaterialDialogAvailSdcard = new MaterialDialog.Builder(this)
                .title(getString(R.string.enable, getString(R.string.adv_hiding)))
                .customView(infoView, true)
                .cancelable(false)
                .negativeText(android.R.string.cancel)
                .autoDismiss(false)
                .onNegative(this::onSdcardPermissionCancelled)
                .positiveText(android.R.string.ok)
                .onPositive(this::onSdcardGuideConfirmed)
                .build();
        MaterialDialogUtil.INSTANCE.tintButtons(this, mMaterialDialogAvailSdcard, DialogAction.POSITIVE);
        mMaterialDialogAvailSdcard.show();
    }

    /**
     * Like dontExistOnLeave, but the exemption covers only the next leave hint, and onPause drops
     * it if no leave hint comes first.
     */
    public void dontExistOnLeaveThisTime() {
        AppLog.info(PREFS_NAME, "dontExistOnLeaveThisTime: ");

        if (appPrefs.getLockOnce().get()) {
            appPrefs.getLockOnce().put(false);
        }
        skipLockOnLeaveOnce = true;

    }

    protected void showRecommendAdvHidingDialog() {
        AppLog.debug(PREFS_NAME, "showRecommendAdvHidingDialog: ");
        String content = getString(R.string.recommend_adv_hiding, getString(R.string.adv_hiding));
        MaterialDialogUtil.INSTANCE.infoDialog(this, content)
                .setPositiveListener(this::onRecommendAdvHidingYes)
                .setNegativeTextRes(android.R.string.no).highlightPositiveButton().setNegativeListener(this::onRecommendAdvHidingNo)
                .show();
    }

    /**
     * The color comes from the media filter preference as hex digits after a '#'. Color.parseColor
     * accepts only #RRGGBB or #AARRGGBB forms.
     */
    public int getPrimaryColor() {
        return Color.parseColor("#" + UiUtil.getThemeColor(appPrefs.getMediaFilterOption().get()));
    }

    protected void showRequireAdvHidingDialog() {
        AppLog.debug(PREFS_NAME, "showRequireAdvHidingDialog: ");
        MaterialDialogUtil.INSTANCE.infoDialog(this, getString(R.string.req_adv_hiding))
                .setPositiveListener(this::onRequireAdvHidingYes)
                .setNegativeTextRes(android.R.string.no)
                .highlightPositiveButton()
                .setNegativeListener(this::onRequireAdvHidingNo)
                .show();
    }

    /**
     * Puts the 99 in front of the theme color digits, which parseColor reads as the alpha channel
     * when the theme color has six hex digits.
     */
    public int getTranslucentColor() {
        return Color.parseColor("#99" + UiUtil.getThemeColor(appPrefs.getMediaFilterOption().get()));
    }

    protected void showProgressMessage(int resId) {
        AlertUtil.withIcon(this, getString(resId), IconUtils.getToastIcon(this, CommunityMaterial.Icon.cmd_download)).show();
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    protected void showInfoToast(String message) {
        AlertUtil.info(this, message).show();
    }

    /**
     * Creates the database on first use and caches it for the life of this activity instance.
     */
    public AppDb getDatabase() {
        if (database == null) {
            database = AppDb.create(getApplication());
        }
        return database;
    }

    protected void showToastError(String message) {
        AppLog.debug(PREFS_NAME, "showToastError: " + message);
        AlertUtil.error(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes 1 when dark mode is on and 0 otherwise.
     */
    protected ThemeViewModel createLockScreenHelper() {
        return new ThemeViewModel(this, appPrefs.getDarkMode().get() ? 1 : 0);
    }

    public void showError(String message) {
        showToastError(message);
    }

    /**
     * Timer with a 4000 ms minimum duration.
     */
    protected MinDurationTimer createDelayTimer() {
        return new MinDurationTimer(4000L);
    }

    protected void showToastSuccess(String message) {
        AppLog.debug(PREFS_NAME, "showToastSuccess: " + message);
        AlertUtil.success(this, message).show();
    }

    public void showSuccess(String message) {
        showToastSuccess(message);
    }

    /**
     * The advanced-hiding switch card is shown only when needsSdcardPermission is true. The switch
     * starts from the current availability check, not from the last user toggle.
     */
    protected View createHideDialogContent(String selectDirDesc) {
        View hideDialogContent = getLayoutInflater().inflate(R.layout.hide_dialog_content, null, false);
        ((TextView) hideDialogContent.findViewById(R.id.v_desc)).setText(selectDirDesc);
        View advHidingSwitchCard = hideDialogContent.findViewById(R.id.v_adv_hiding_switch_card);
        boolean showAdvHidingSwitch = needsSdcardPermission();
        advHidingSwitchCard.setVisibility(showAdvHidingSwitch ? View.VISIBLE : View.GONE);
        if (showAdvHidingSwitch) {
            MaterialSwitch advHidingSwitch = hideDialogContent.findViewById(R.id.v_adv_hiding_switch);
            advHidingSwitch.setChecked(isAdvHidingEnabled());

            advHidingSwitch.setOnCheckedChangeListener(this::onAdvHidingSwitchChanged);
        }
        return hideDialogContent;
    }

    protected void flushLogs() {
        RemoteLog.flush();
    }

    protected Object getDelegateState() {
        return getLastCustomNonConfigurationInstance();
    }

    public StickyMessageController getTipHelper() {
        return tipHelper;
    }

    public AppInfoBase getFileManager() {
        return fileManager;
    }

    protected AppPrefs getAppPrefs() {
        return appPrefs;
    }

    public AppPrefs getAppPrefsInstance() {
        return appPrefs;
    }

    public ProgressDialogController getSessionStore() {
        return sessionStore;
    }

    /**
     * The theme color preference must be in 0..3, the range of both style and color arrays, or the
     * lookup throws.
     */
    protected int getThemeColor() {
        return themeColorPrimaries[appPrefs.getThemeColor().get()];
    }

    protected int getThemeStyle() {
        return overlayThemeStyles[appPrefs.getThemeColor().get()];
    }

    public TimeLocker getLockCallback() {
        return lockCallback;
    }

    /**
     * Image events always use the fixed notice path and never look for a chat app. Video events
     * look for a chat app in the folder path. Any other event type returns at once, because it
     * never has an app name.
     */
    protected void handleHideTypeEvent(HM.FolderEvent event) {
        AppLog.debug(PREFS_NAME, "handleHideTypeEvent: event");
        String appName = null;

        boolean onSdcardRoot_pgFolder = event.isImage();
        String noticeMessage = "<b>" + (onSdcardRoot_pgFolder ? "/sdcard/.pg" : event.folderPath) + "</b>";
        String warningMessage;

        if (event.isVideo()) {
            appName = findChatAppName(event.folderPath);
        }

        boolean showDialog;
        boolean showTip = true;

        // For image events, showTip depends only on the rename flag; for video events, only on the
        // media flag.
        if (event.isImage()) {
            boolean disableWarn = appPrefs.getDontShowMsgRename().get();
            showTip = disableWarn ? false : showTip;
        } else if (!event.isVideo()) {
            if (appName == null) {
                showTip = false;
            }
        } else {
            boolean disableWarn = appPrefs.getDontShowMsgMedia().get();
            showTip = disableWarn ? false : showTip;
        }

        if (!showTip) {
            return;
        }

        // A per-app boolean, keyed by the app name and set from the dialog's "don't show" button,
        // suppresses the dialog for that app only.
        if (appName != null) {
            showDialog = !PrefsHelper.getInstance(this).getBool(appName, false);
        } else {
            // Show tip only
            showDialog = false;
        }

        // Video under a matched, unsuppressed app gets a warning dialog. A matched but suppressed
        // app gets nothing. Image events, and video with no matched app, get a 15 s sticky tip
        // whose action offers to silence that kind of tip.
        if (showDialog) {
            final String appNameFinal = appName;
            warningMessage = getString(R.string.warn_app_may_delete_hidden_file, "<b>" + appName + "</b>")
                    + "<br/>\t&rarr;" + noticeMessage;
            MaterialDialogUtil.warningDialog(this, Html.fromHtml(warningMessage))
                    .setNegativeTextRes(R.string.dont_show)
                    .setNegativeListener((sd, which) -> suppressAppWarning(appNameFinal, sd, which))
                    .setPositiveTextRes(android.R.string.cancel).setCancelable(false)
                    .show();
            RemoteLog.log("Hide file under app " + appName + " folder: " + noticeMessage);
        } else if (appName == null) {
            final boolean finalRename = onSdcardRoot_pgFolder;
            getTipHelper().showSticky(
                    Html.fromHtml(getString(R.string.warn_not_delete_hidden_folder, noticeMessage)),
                    15000L, (v) -> showDontShowDialog(finalRename, v));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler and the preferences are set up first because initBackCallbacks and the
        // theme lookup below need appPrefs.
        installCrashHandler();
        if (appPrefs == null) {
            appPrefs = new AppPrefs(this);
        }
        initBackCallbacks();
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system recreated this activity, for example after a
        // configuration change.
        wasRecreated = (savedInstanceState != null);
        // Apply theme style before setContentView
        getTheme().applyStyle(getThemeStyle(), true);
        SystemUtil.setEnglishLocale(this, appPrefs.getUseEnglishLocale().get());

        // Registered here and unregistered in onDestroy, so events reach this instance for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        onAfterCreate();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stopping the guide thread here clears its view references, so it does no more UI updates
        // after the activity is gone.
        if (stepGuideThread != null) {
            stepGuideThread.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if ("LGE".equalsIgnoreCase(Build.BRAND)) {
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if ("LGE".equalsIgnoreCase(Build.BRAND)) {
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info("PGActivity", "onPause: ");
        // onUserLeaveHint comes before onPause; a skip still armed here was for a launch that gave
        // no leave hint (FLAG_ACTIVITY_NO_USER_ACTION, as the lock screens' launches have), and
        // must not exempt the next real leave.
        skipLockOnLeaveOnce = false;
        // When restoreLockOnStart is set, the lock callback records the leave time here and checks
        // it again in onStart.
        if (restoreLockOnStart) {
            lockElapsedMillis = lockCallback.onLeave();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so the flag only reports a leave since the last time the activity
        // was in front.
        userLeftApp = false;
        checkLockOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.info(PREFS_NAME, "onStart");
        // StepGuideThread reads this flag from its own thread and stops advancing steps while the
        // activity is stopped.
        started = true;
        if (restoreLockOnStart) {
            lockCallback.checkLock(lockElapsedMillis);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.info(PREFS_NAME, "onStop");
        started = false;
    }

    /**
     * Home or recents from this screen arms the lock unless one of the skip flags is set. The
     * press time is stored together with the flag.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (lockOnLeaveEnabled) {
            if (!skipLockOnLeave && !skipLockOnLeaveOnce) {
                AppLog.debug(PREFS_NAME, "onUserLeaveHint: lock once");
                appPrefs.getLockOnce().put(true);
                appPrefs.getLastTimePressedHome().put(System.currentTimeMillis());
            } else {
                AppLog.debug(PREFS_NAME, "onUserLeaveHint: ignored");
                // Only the one-shot skip is used up here; the permanent skip from dontExistOnLeave
                // stays set.
                if (skipLockOnLeaveOnce) {
                    skipLockOnLeaveOnce = false;
                }
            }
        }
        userLeftApp = true;
    }

    /**
     * Subclasses return true to route the platform back gesture through handleBackKey on API 33
     * and later.
     */
    protected boolean shouldUseBackCallback() {
        return false;
    }

    public boolean isAdvHidingEnabled() {
        return AvailabilityChecks.isAvailable(this, appPrefs);
    }

    protected boolean isRecreated() {
        return wasRecreated;
    }

    protected boolean isStarted() {
        return started;
    }

    protected boolean started = false;

    /**
     * Cycles the guide images, step numbers and descriptions on a background thread, posting each
     * change to the UI thread.
     */
    public class StepGuideThread extends Thread {
        private boolean stopped = false;
        private int[] stepNumbers;
        private int[] stepImageIds;
        private int[] stepTextIds;
        private long durationMillis;
        private TextView stepNumView;
        private ImageView guideImage;
        private TextView stepDescView;


        public StepGuideThread(ImageView guideImage,
                               int[] imageIds,
                               TextView stepNumView, int[] numbers,
                               TextView descView, int[] stepDescIds,
                               long duration) {
            // Images and numbers must pair up one to one and the duration must be positive, or
            // construction fails.
            if (imageIds == null || numbers == null || imageIds.length != numbers.length || duration <= 0) {
                throw new IllegalArgumentException("StepGuide Thread arguments are wrong:" + imageIds + ", " + numbers);
            }
            this.stepNumbers = numbers;
            this.stepImageIds = imageIds;
            this.stepTextIds = stepDescIds;
            this.durationMillis = duration;
            this.guideImage = guideImage;
            this.stepNumView = stepNumView;
            this.stepDescView = descView;
        }

        /**
         * Besides stopping the loop, it drops the view references so any step already posted to
         * the UI thread finds null views and does nothing.
         */
        public void cancel() {
            stopped = true;
            stepNumView = null;
            guideImage = null;
            stepDescView = null;
        }

        /**
         * A description id of 0 hides the description view instead of setting text.
         */
        protected void showStep(int step) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (guideImage != null) {
                        guideImage.setImageResource(stepImageIds[step]);
                    }
                    if (stepNumView != null) {
                        stepNumView.setText("" + stepNumbers[step]);
                    }
                    if (stepDescView != null) {
                        if (stepTextIds[step] == 0) {
                            stepDescView.setVisibility(View.GONE);
                        } else {
                            stepDescView.setVisibility(View.VISIBLE);
                            stepDescView.setText(stepTextIds[step]);
                        }
                    }
                }
            });

        }

        @Override
        public void run() {
            AppLog.debug(PREFS_NAME, "StepGuideThread: run ");

            // Caps the animation at 50 rounds. With three steps at 3500 ms, a round takes 3 × 3500
            // + 1750 = 12250 ms, about ten minutes in all. While the activity is stopped, a round
            // only sleeps the half pause.
            int loop = 0;
            while (!stopped && loop < 50) {
                for (int idx = 0; idx < stepImageIds.length; idx++) {
                    if (!started || stopped) {
                        break;
                    }
                    showStep(idx);
                    ThreadUtil.sleepQuietly(durationMillis);
                }
                loop++;
                ThreadUtil.sleepQuietly(durationMillis / 2);
            }
            AppLog.debug(PREFS_NAME, "StepGuideThread: end");
        }
    }

    /**
     * In release builds, exceptions on threads named AdWorker are only logged. Two known crash
     * patterns, identified by message text, are reported and then swallowed. Everything else is
     * reported and passed to the saved previous handler; if none was saved, nothing further
     * happens here.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            AppLog.error(PREFS_NAME, "get uncaughtException. ", ex);
            if (!AppLog.DEBUG && thread.getName().startsWith("AdWorker")) {
                AppLog.error("ADMOB", "AdWorker thread thrown an exception.", ex);
                return;
            }

            if (!AppLog.DEBUG && ex instanceof NullPointerException) {
                if (ex.getMessage() != null && ex.getMessage().contains("java.util.Iterator java.util.List.iterator")) {
                    AppLog.error("FIREBASE", "remote cfg issue.", ex);
                    CrashReporter.report("UncaughtException handled", ex);
                    return;
                }
            }
            if (!AppLog.DEBUG && ex instanceof IndexOutOfBoundsException) {
                if (ex.getMessage() != null && ex.getMessage().contains("Inconsistency detected")) {
                    AppLog.error("RecyclerView index", "view index inconsistent.", ex);
                    CrashReporter.report("UncaughtException handled", ex);
                    return;
                }
            }

            CrashReporter.report("UncaughtException handled", ex);
            if (getPreviousExceptionHandler() != null) {
                AppLog.debug(PREFS_NAME, "default handler handles uncaughtException");
                getPreviousExceptionHandler().uncaughtException(thread, ex);
            }
        }
    }
}

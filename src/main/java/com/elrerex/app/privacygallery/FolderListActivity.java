package com.elrerex.app.privacygallery;

import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.elrerex.app.privacygallery.db.JsonFileCorruption;
import com.elrerex.app.privacygallery.flicks.FlicksActivity;
import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.lock.FingerprintUtil;
import com.elrerex.app.privacygallery.lock.PatternInputActivity;
import com.elrerex.app.privacygallery.lock.PatternUtil;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.tumblr.TumblrOAuthBaseActivity;
import com.elrerex.tool.widget.ForegroundImageView;
import com.afollestad.materialdialogs.DialogAction;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.tumblr.jumblr.JumblrClient;

import app.ads.InterstitialAdHelper;
import app.billing.BillingClientWrapper;
import app.core.AdmobReadyEvent;
import app.core.AppPrefs;
import de.greenrobot.event.EventBus;
import app.core.OpEndEvent;
import app.core.Label;
import app.core.Caption;
import decor.SpacingItemDecoration;
import dialog.StyledDialogBuilder;
import app.bean.AvailabilityChecks;
import app.bean.FolderCoverStore;
import app.util.DirectoryDeleter;
import app.license.LicenseManager;
import app.log.AppLog;
import app.log.CrashReporter;
import app.log.RemoteLog;
import app.dao.ConfigureDao;
import app.dao.MediaDao;
import oauth.TumblrOAuthClient;
import popup.FilterMenu;
import popup.MenuOption;
import popup.OnOptionClickListener;
import popup.ViewOption;
import popupanim.FadeAnimator;
import app.rating.RatingHelper;
import store.KeyValueStore;
import app.bean.TipManager;
import oauth.OAuthAccessToken;
import oauth.OAuthToken;
import app.ui.AdUtil;
import tools.Analytics;
import app.ui.CollectionUtil;
import app.ui.ColorUtil;
import app.ui.StorageUtil;
import app.ui.ThumbLayout;
import app.ui.DateUtil;
import app.ui.UiUtil;
import app.tumblr.TumblrUtil;
import toast.AlertUtil;
import app.dialog.IconUtils;
import app.dialog.MaterialDialogUtil;
import util.KeepAwake;
import app.dialog.SpanBuilder;
import app.dialog.SystemUtil;
import util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.sharedpreferences.AbstractPrefField;

public abstract class FolderListActivity extends GalleryActivity
        implements FolderListRecyclerAdapter.FolderClickListener {
    private static final String TAG = "FolderListActivity";

    /**
     * The three colour fields are static, so one value is shared by every instance. They start at
     * the same default hex and configureVariables overwrites all three with the last six
     * characters of the theme colour string. Only primaryColorHex is read in this class, to tint
     * the image option of the media filter menu.
     */
    public static String primaryColorHex = "1F9090";
    public static String secondaryColorHex = "1F9090";
    public static String tertiaryColorHex = "1F9090";
    /**
     * Set once onPostCreate has run. Because the field is static, it stays true after this
     * activity instance is gone.
     */
    public static boolean postCreated;
    /**
     * Set by the number-lock and pattern unlock results when the user unlocks into fake mode, and
     * cleared by a normal unlock. While it is true, checkAnyChangeHappened calls enterFakeMode,
     * the settings menu item and the hide action are hidden, and a swipe cannot switch to the
     * invisible tab.
     */
    public static boolean fakeModeActive;

    RatingHelper usageTracker;
    InterstitialAdHelper interstitialAds;
    AppPrefs appPrefs2;
    /**
     * The next three fields are requests from outside this screen. configureVariables reads the
     * media type ("picasa") and the visibility ("visible"). afterResume compares externalPassword
     * with the stored auto-login key and skips every lock when they are equal.
     */
    String requestedMediaType;
    String requestedVisibility;
    String externalPassword;
    Drawable visibleTabIcon;
    Drawable invisibleTabIcon;
    private int thumbLength;
    private ThumbLayout.LayoutConfig thumbConfig;
    private ActionMode actionMode;
    private MenuItem sortItem;
    private GestureDetector gestureDetector;
    private Drawable.Callback drawableCallback;
    private Drawable actionBarBackground;
    private EditText renameInput;
    private BillingClientWrapper billingClient;
    private FolderListRecyclerAdapter folderAdapter;
    private int selectedOverlayColor;
    protected int mediaType;
    private androidx.appcompat.app.AlertDialog styleDialog;
    private FilterMenu mediaFilterMenu;
    /**
     * Holds Integer adapter positions in the order they were selected. It is created lazily by
     * setSelected and emptied by enterActionMode. The positions point into the folders list as it
     * was when they were selected, so getSelectedFolders drops any position that is out of range
     * after a reload.
     */
    protected ArrayList selectedPositions;
    private androidx.appcompat.app.AlertDialog hideDialog;
    /**
     * Holds the last HM.FolderEvent that arrived while the activity was started. It is replayed
     * and cleared by showHideCompleteDialog once a hide finishes. A newer event replaces an older
     * one that has not been replayed yet.
     */
    private HM.FolderEvent pendingHideEvent;
    /**
     * Kept between authTumblrClient, which fetches it, and getAccessTokenAndSave, which trades it
     * with the verifier for an access token. onTumblrAuthResult does nothing while it is null.
     */
    protected OAuthToken requestToken;
    ViewGroup rootContainer;
    ViewGroup contentContainer;
    RecyclerView folderRecycler;
    FrameLayout stateContainer;
    View loadingView;
    View noItemsView;
    View tumblrProgressView;
    View statusBarSpace;
    TextView titleView;
    MaterialToolbar toolbar;
    TabLayout tabLayout;
    View unreadBadge;
    boolean loggedIn = false;
    /**
     * Holds 60 × 20 × 1000 = 1,200,000 ms, which is twenty minutes.
     */
    final long sessionTimeout = 60*20*1000;
    public boolean inActionMode = false;
    protected boolean showingVisible = false;
    protected ServiceConnection licenseConnection = new LicenseManager.LicenseServiceConnection(this);
    ArrayList folders = new ArrayList();
    boolean invisibleChecked = false;
    /**
     * Re-entry guard for loadFolders. It is set inside a synchronized block and reset in that
     * method's finally block. notifyUI_contentStatusChanged also reads it to decide whether the
     * loading view or the no-items view is shown for an empty list.
     */
    Boolean loadingFolders = Boolean.FALSE;
    int lastUnreadCount = 0;
    private Boolean browserAllowedCache = null;
    private boolean licenseBound = false;
    private TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * A tension of 3.0 makes the unread badge overshoot its full size before it settles when it
     * pops in.
     */
    private TimeInterpolator overshootInterpolator = new OvershootInterpolator(3.0F);
    private boolean stateFlag = false;
    private boolean sdcardUnmounted = false;
    private boolean sdcardReadonly = false;
    /**
     * Billing callbacks. onPurchasesUpdated is what keeps the stored in-app licence status in step
     * with the purchases the billing client reports.
     */
    private final BillingClientWrapper.BillingCallback billingListener = new BillingClientWrapper.BillingCallback() {
        @Override
        public void onBillingSetupFinished() {
            AppLog.info(TAG, "onBillingClientSetupFinished: ");
        }

        @Override
        public void onPurchasesUpdated(List purchases) {
            // Only licence purchases count. A null or empty filtered list means the user is not
            // licensed. The "Premium user -> Free user" log is written only when the stored status
            // was licensed before this update.
            List l = LicenseManager.filterLicensePurchases(purchases);
            boolean licensed = (l != null && l.size() > 0);

            if (licensed) {
                AppLog.info(TAG, "User is LICENSED.");
                billingClient.handlePurchases(l);
                hideBannerAds();
            } else if (LicenseManager.isInAppPurchaseLicensed(FolderListActivity.this)) {
                CrashReporter.log("Premium user -> Free user");
            }
            // The status is written whether or not a licence was found, so a purchase that was
            // refunded or expired downgrades the user here. The client is then disconnected on a
            // background thread, so each connection serves one purchase check.
            LicenseManager.setInAppPurchaseStatus(FolderListActivity.this, licensed);
            disconnectBillingAsync();
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            AppLog.info(TAG, "onConsumeFinished: ");
        }
    };
    // set when the user switches tabs, cleared once the new list is shown
    private boolean tabSwitched = false;
    /**
     * Set when the user declines the recommendation to turn on advanced hiding. After that,
     * onHideConfirmed stops recommending it for this activity instance.
     */
    private boolean advHidingDenied = false;
    private androidx.appcompat.app.AlertDialog permissionDialog = null;
    /**
     * Column count used by the grid layout manager. setupLayoutManager recomputes it for folder
     * view types 0, 1 and 2; any other value keeps the previous count.
     */
    private int columnCount = 2;

    /**
     * EventBus delivers events to these handlers on the main thread, picking the handler by the
     * method name onEventMainThread and the event's type. The ad-ready event starts the
     * interstitial preload.
     */
    public void onEventMainThread(AdmobReadyEvent event) {
        AppLog.debug(TAG, "AdmobSdkReadyEvent received, init InterstitialAd");
        interstitialAds.preload();
    }

    /**
     * The event is kept only while the activity is started, and it waits in pendingHideEvent until
     * the running hide finishes.
     */
    public void onEventMainThread(HM.FolderEvent event) {
        AppLog.info(TAG, "onEventMainThread type:" + event.type + ", path:" + event.folderPath);
        if (isStarted()) {
            pendingHideEvent = event;
        }
    }

    /**
     * Label is posted by hideFolders and unhideFolders just before the work begins. When the
     * visible tab is shown, the operation is a hide and gets the ghost icon; otherwise it is an
     * unhide and gets the eye icon.
     */
    public void onEventMainThread(Label event) {
        AppLog.info(TAG, "onEventMainThread OpStartEvent");
        getSessionStore().showProgressWithColor(showingVisible ? R.drawable.ic_ghost_m : R.drawable.ic_eye_m, getThemeColor());
    }

    /**
     * Builds progress text such as: Hide "Camera" (the translated word for Hide or Unhide,
     * followed by the quoted item text), in the current media-type colour.
     */
    public void onEventMainThread(Caption event) {
        AppLog.info(TAG, "onEventMainThread OpWorkingEvent " + event.text);
        getSessionStore().showProgressColored(showingVisible ? R.drawable.ic_ghost_m : R.drawable.ic_eye_m,
                getString(showingVisible ? R.string.hide : R.string.unhide) + " \"" + event.text + "\"",
                getThemeColor());
    }

    /**
     * OpEndEvent is posted in the finally block of both hide and unhide, so the blocking progress
     * is removed even after a failure.
     */
    public void onEventMainThread(OpEndEvent event) {
        AppLog.info(TAG, "onEventMainThread OpEndEvent");
        getSessionStore().hideBlockingProgress();
    }

    /**
     * Builds the favourites tile with id 2 and inserts it at index 0. It sits above the hidden
     * folders and below any starred or shuffle tile added after it. Its cover is the newest
     * favourite's file and its count is the number of favourites for the current filter.
     */
    private void addFavFolder(ArrayList mFolders, int mediaFileCount, String coverFilePath) {
        AppLog.info(TAG, "addFavFolder: ");
        Folder f = new Folder();
        f.id = 2;
        f.displayName = "Star";
        f.coverFilePath = coverFilePath;
        f.mediaType = appPrefs2.getMediaFilterOption().get();
        f.visible = false;
        f.fileCount = mediaFileCount;

        mFolders.add(0, f);
    }

    /**
     * Computes the API-level check once and caches it in browserAllowedCache for the life of the
     * activity.
     */
    private boolean isBrowserFolderAllowed() {
        if (browserAllowedCache == null) {
            browserAllowedCache = AvailabilityChecks.isAboveApi28();
        }
        return browserAllowedCache;
    }

    /**
     * Shuffle tile with id 3 for photos. The count is -1 when favourites exist and 0 otherwise,
     * because loadFolders passes hasFav in as hasPhoto. No display name is set on this tile.
     */
    private void addShufflePhotosFolder(ArrayList mFolders, boolean hasPhoto) {
        AppLog.info(TAG, "addShufflePhotosFolder: ");

        Folder f = new Folder();
        f.id = 3;
        f.coverFilePath = null;
        f.mediaType = appPrefs2.getMediaFilterOption().get();
        f.visible = false;
        f.fileCount = hasPhoto ? -1 : 0;

        mFolders.add(0, f);
    }

    /**
     * Uses the same id 3 as the photo shuffle tile. Only one of the two is added for a given
     * filter: video is filter 1 on Android R, photo is filter 0.
     */
    private void addShuffleVideoFolder(ArrayList mFolders, boolean hasVideo) {
        AppLog.info(TAG, "addShuffleVideoFolder: ");
        Folder f = new Folder();
        f.id = 3;
        f.displayName = "Favorites flicks";
        f.coverFilePath = null;
        f.mediaType = appPrefs2.getMediaFilterOption().get();
        f.visible = false;
        f.fileCount = hasVideo ? -1 : 0;

        mFolders.add(0, f);
    }

    /**
     * Lock type 2 means fingerprint and lock type 1 means number lock. afterResume treats every
     * other value as a pattern lock.
     */
    private boolean isFingerprintLockEnabled() {
        return (appPrefs2.getLockType().get() == 2);
    }

    /**
     * Starred flicks tile with id 4 and count -1. It is inserted at index 0, above the favourites
     * tile.
     */
    private void addStarredFlickFolder(ArrayList mFolders) {
        AppLog.info(TAG, "addStarredFlickFolder: ");

        Folder f = new Folder();
        f.id = 4;
        f.displayName = "Starred flicks";
        f.coverFilePath = null;
        f.mediaType = appPrefs2.getMediaFilterOption().get();
        f.visible = false;
        f.fileCount = -1;

        mFolders.add(0, f);
    }

    /**
     * The Tumblr tile has id 0 and media type 3. onItemClick routes id 0 to Tumblr, and
     * saveLastKnownFolderCount does not count media type 3. The tile is appended at the end, and
     * only while the showTumblr preference is on.
     */
    private void addTumblrFolders(ArrayList mFolders) {
        AppLog.info(TAG, "addTumblrFolders: ");
        Folder f = new Folder();
        f.id = 0;
        f.displayName = "Tumblr";
        f.coverFilePath = null;
        f.mediaType = 3;
        f.visible = false;

        if (appPrefs2.getShowTumblr().get()) {
            mFolders.add(f);
        }
    }

    private boolean isNumberLockEnabled() {
        return (appPrefs2.getLockType().get() == 1);
    }

    /**
     * Matches a folder against the pin list by its unique string and removes the matching entry,
     * so each pin entry can claim at most one folder. The loop returns straight after the removal,
     * so the list is not modified while iteration goes on. A folder with an empty unique string is
     * never pinned.
     */
    private boolean consumePinnedFolder(Folder f, List pinnedFolders) {
        if (TextUtils.isEmpty(f.getUniqueString()))
            return false;
        for (Object o : pinnedFolders) {
            String pinnedUniqStr = (String) o;
            if (f.getUniqueString().equals(pinnedUniqStr)) {
                pinnedFolders.remove(pinnedUniqStr);
                return true;
            }
        }
        return false;
    }

    private void afterUnlock() {
        AppLog.info(TAG, "afterUnlock");
        checkInterruptedHide();
    }

    /**
     * On Android 11 and later, this opens the per-app all-files-access settings with request code
     * 201, whose result comes back through onActivityResult. If that intent cannot be started, it
     * falls back to the general list screen, which returns no result. Older supported versions
     * request WRITE_EXTERNAL_STORAGE at runtime under the same code 201, answered in
     * onRequestPermissionsResult.
     */
    private void onPermissionDialogClicked(DialogInterface materialDialog, int which) {
        AppLog.info(TAG, "clicked request for permission dialog");
        if (SystemUtil.isSupported()) {
            dontExistOnLeaveThisTime();
            if (SystemUtil.isAndroid11OrLater()) {
                try {
                    AppLog.info(TAG, "request for app files access permission.");
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:com.elrerex.app.privacygallery")), 201, null);
                    return;
                } catch (Exception ex) {
                    AppLog.error(TAG, "askForPermissions: ", ex);
                    AppLog.info(TAG, "change to listing apps for files access permission.");

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivity(intent);
                    return;
                }
            }
            String[] perms = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(perms, 201);
        }
    }

    /**
     * OK starts the OAuth flow. "Don't show" turns off the showTumblr preference, so
     * addTumblrFolders leaves the tile out from the next load on.
     */
    private void showTumblrAuthDialog() {
        new StyledDialogBuilder(this)
                .setIcon(IconUtils.iconDrawable(this, MaterialDesignIconic.Icon.gmi_tumblr))
                .setColor(Color.parseColor("#36465d"))
                .setMessageRes(R.string.sign_authorize_request)
                .setPositiveTextRes(android.R.string.ok)
                .highlightPositiveButton()
                .setPositiveListener((dialog, which) -> onTumblrAuthorizeClicked(dialog, which))
                .setNegativeTextRes(android.R.string.cancel)
                .setNeutralTextRes(R.string.dont_show)
                .setNeutralListener((dialog, which) -> onDontShowTumblrClicked(dialog, which))
                .setShowDivider(true)
                .show();
    }

    private void disconnectBilling() {
        billingClient.disconnect();
    }

    /**
     * A selection that includes a microSD folder needs advanced hiding. Above API 28 it is
     * required, so the dialog stays open and the require dialog appears. Below that it is only
     * recommended, and not at all once declined or when the feature is off. Otherwise the hide
     * checks run and the dialog is dismissed.
     */
    private void onHideConfirmed(boolean hasMicroSdcardFolder, ArrayList finalMToBeHidden, DialogInterface materialDialog, int which) {
        AppLog.info(TAG, "clicked hide dialog");
        if (hasMicroSdcardFolder && !isAdvHidingEnabled()) {
            if (AvailabilityChecks.isAboveApi28()) {
                showRequireAdvHidingDialog();
                return;
            }
            if (!advHidingDenied && SystemUtil.isFeatureEnabled()) {
                showRecommendAdvHidingDialog();
                return;
            }
        }
        checkAndHideFolders(finalMToBeHidden);
        materialDialog.dismiss();
    }

    private void onUnhideConfirmed(ArrayList finalMToBeUnhidden, DialogInterface materialDialog, int which) {
        AppLog.info(TAG, "clicked unhide dialog");

        unhideFolders(finalMToBeUnhidden);
    }

    private void onInstallPackageClicked(String pkgName, MaterialStyledDialog dialogInterface, DialogAction which) {
        AppLog.info(TAG, "clicked install new pacakge btn -> " + pkgName);
        SystemUtil.openInPlayStore(FolderListActivity.this, pkgName);
    }

    /**
     * Renaming to the same name does nothing. A name that is empty, longer than 30 characters or
     * contains any of { } [ ] " ' is rejected with a toast. For example, "Trip [2]" fails because
     * of the brackets. renameInput is the field that showRenameDialog filled in.
     */
    private void onRenameConfirmed(Folder toBeRenamedFolder, DialogInterface materialDialog, int which) {
        AppLog.info(TAG, "clicked rename dialog");
        String newName = renameInput.getText().toString();
        if (newName.equals(toBeRenamedFolder.displayName))
            return;

        // input valid check
        if (TextUtils.isEmpty(newName) || newName.length() > 30 || hasInvalidChars(newName)) {

            showToastError(getString(R.string.invalid_input));
            return;
        }

        renameFolder(toBeRenamedFolder, newName);
    }

    private void onTumblrAuthorizeClicked(DialogInterface materialDialog, int which) {
        authTumblrClient();
    }

    /**
     * Runs once storage access is granted. The order is: visit scoring, storage check,
     * share-folder cleanup (skipped when storage is read-only or unmounted), list load, Tumblr
     * user name, and finally first-login bookkeeping and banner ads.
     */
    private void startWork() {
        AppLog.info(TAG, "Start work");

        recordVisit();

        checkSdcard();
        if (!sdcardReadonly && !sdcardUnmounted) {
            AppLog.info(TAG, "startWork: SD card is ready.");
            cleanShareFolder();
        }

        // Reloads when there are no folders, or when no load is running and isListEmpty reports
        // true for the state container.
        if ((getFolders().size() == 0) || (!loadingFolders && isListEmpty())) {
            reloadFolders();
        }
        updateTumblrUserInfo();

        checkFirstLoginAndLoadBannerAd();
    }

    private void onDontShowTumblrClicked(DialogInterface materialDialog, int which) {
        appPrefs2.getShowTumblr().put(Boolean.FALSE);
    }

    /**
     * The flag is cleared before unbindService, so even if unbinding throws, a later call does not
     * try again. The connection is set to null after a successful unbind.
     */
    private void unbindLicenseService() {
        if (licenseBound && licenseConnection != null) {
            AppLog.info(TAG, "unbind lic chk svc");
            try {
                licenseBound = false;
                unbindService(licenseConnection);
                licenseConnection = null;
            } catch (Throwable ignored) {
            }
        }
    }

    private void onUpgradeClicked(DialogInterface materialDialog, int which) {
        SystemUtil.openPlayStoreWithReferrer(FolderListActivity.this, "com.elrerex.app.privacygallery", "upgrade");
    }

    /**
     * Applies the size to every TextView among the leaf views of the group.
     * TextView.setTextSize(float) interprets the value in sp.
     */
    private void setTextSizeRecursive(ViewGroup viewGroup, int textSize) {
        ArrayList textViews = UiUtil.getLeafViews(viewGroup);
        for (Object o : textViews) {
            View v = (View) o;
            if (v instanceof TextView)
                ((TextView) v).setTextSize(textSize);
        }
    }

    /**
     * Returns true at the first media file, in any folder, whose isEndWithPgTag holds. Null
     * folders and folders with no media files are skipped.
     */
    private boolean hasPgTaggedFiles(ArrayList folders) {
        for (Object e : folders) {
            Folder f = (Folder) e;
            if (f != null && f.mediaFiles != null && f.mediaFiles.size() > 0) {
                for (MediaFile m : f.mediaFiles) {
                    if (m.isEndWithPgTag()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads the list for the current tab and filter, then publishes it with setFolders. Only one
     * load runs at a time. Every failure it handles ends in a toast rather than an exception, and
     * the finally block always clears the guard and refreshes the state view.
     */
    private void loadFolders() {
        AppLog.info(TAG, "loadFolders " + (showingVisible ? "visible" : "invisible"));

        // Only the check-and-set is synchronized, so two callers cannot both start a load. The
        // reset in the finally block runs outside the lock.
        synchronized (this) {
            if (loadingFolders) {
                AppLog.warn(TAG, "skip loadFolders - other thread is loading now.");
                return;
            }
            loadingFolders = Boolean.TRUE;
        }

        try {
            // Called once the guard is set, so an empty list shows the loading view while the read
            // runs.
            notifyUI_contentStatusChanged();

            int filterOption = appPrefs2.getMediaFilterOption().get();
            ArrayList folders2;
            if (showingVisible) {
                folders2 = loadVisibleFolders();
            } else {
                folders2 = loadInvisibleFolders();
                // Special tiles, pins and custom covers are applied only when at least one hidden
                // folder exists. An empty hidden list stays empty, so the no-items view and its
                // tip are shown.
                if (folders2 != null && !folders2.isEmpty()) {
                    // Each add* call inserts at index 0, so the tile added last ends up first. For
                    // the video filter the order is shuffle, starred, favourites, then the hidden
                    // folders. Tumblr and browser tiles are appended at the end.
                    int favCount = getDatabase().fileMetaDao().countByMediaType(filterOption);
                    boolean hasFav = favCount > 0;
                    if (hasFav) {
                        addFavFolder(folders2, favCount, getDatabase().fileMetaDao().getLatestByMediaType(filterOption).filePath);
                    }
                    if (filterOption == 1 && FlicksActivity.isAndroidR() && getDatabase().starredFlickDao().count() > 0) {
                        addStarredFlickFolder(folders2);
                    }
                    if (filterOption == 1 && FlicksActivity.isAndroidR()) {
                        addShuffleVideoFolder(folders2, hasFav);
                    }
                    if (filterOption == 0) {
                        addShufflePhotosFolder(folders2, hasFav);
                    }
                    if (filterOption == 0 && !BuildFlavor.isRestricted()) {
                        addTumblrFolders(folders2);
                    }
                    if (isBrowserFolderAllowed()) {
                        addBrowserFolder(folders2);
                    }

                    // move pinned folders to the top, keeping their order
                    List pinnedFolders = KeyValueStore.getInstance().getList("pin_list");
                    if (pinnedFolders != null && !pinnedFolders.isEmpty()) {
                        AppLog.debug(TAG, "pined folders:" + CollectionUtil.listToString(pinnedFolders));
                        ArrayList pinned = new ArrayList();
                        for (int i = folders2.size() - 1; i > -1; i--) {
                            Folder folder = (Folder) folders2.get(i);
                            if (!pinnedFolders.isEmpty() && consumePinnedFolder(folder, pinnedFolders)) {
                                folder.isPined = true;
                                pinned.add(0, folder);
                                folders2.remove(i);
                            }
                        }
                        folders2.addAll(0, pinned);
                    }

                    // A cover path stored in FolderCoverStore replaces the folder's default cover.
                    // A folder with none keeps the one it was loaded with.
                    for (Object o : folders2) {
                        Folder folder = (Folder) o;
                        String customCover = FolderCoverStore.getCoverPath(this, folder);
                        if (!TextUtils.isEmpty(customCover)) {
                            AppLog.debug(TAG, "loadFoldersOnly: set custom cover " + customCover);
                            folder.coverFilePath = customCover;
                        }
                    }
                }
            }

            AppLog.info(TAG, "loaded folders :" + CollectionUtil.listToString(folders2));

            setFolders(folders2, true);

        } catch (IOException e) {
            AppLog.error(TAG, "failed to read folders: ", e);
            showToastError("Failed to read sdcard files. " + e.getMessage());
        } catch (JsonFileCorruption jsonFileCorruptionException) {
            AppLog.error(TAG, "jsonDb file corrupt", jsonFileCorruptionException);
            showToastError("Your database was corrupt. Try reboot the phone if some invisible files are missing.");

            CrashReporter.logException(jsonFileCorruptionException.filePath, jsonFileCorruptionException);
        } catch (IllegalStateException e) {
            AppLog.error(TAG, "must be can't create .pg folder", e);
            showToastError(getString(R.string.sdcard_is_readonly));
        } catch (SecurityException e) {
            AppLog.error(TAG, "don't have permissions to read images: ", e);
            showToastError(getString(R.string.no_permission_warn));
            askForPermissions();
        } finally {
            loadingFolders = Boolean.FALSE;
            AppLog.info(TAG, "mIsLoadingFolders = false");

            notifyUI_contentStatusChanged();

            if (!showingVisible) {
                showAlertNoInvisible();
            }

            // On the visible tab with media type 2, an empty result suggests syncing albums. The
            // check reads the folders field, which setFolders has already replaced when the load
            // succeeded. The other visible filters show the media-filter tip.
            if (showingVisible) {
                if (mediaType == 2) {
                    if (folders.size() <= 0) {
                        AppLog.info(TAG, "no picasa albums loaded - pt not synchronized yet.");
                        showPicasaSyncAlert();
                    }
                } else {
                    showcaseFirstBrowse();
                }
            }
        }
    }

    /**
     * Repairs folder attributes once, until invisibleChecked is cleared again by
     * configureVariables or checkAnyChangeHappened. A corruption found during the repair is only
     * logged and reported, and the load goes on. Filter 0 reads image folders and filter 1 video
     * folders.
     */
    private ArrayList loadInvisibleFolders() throws IOException {
        AppLog.info(TAG, "loadInvisibleFolders");
        if (!invisibleChecked) {
            AppLog.info(TAG, "check and fix invisible folders");
            invisibleChecked = true;
            try {
                HM.getInstance(this).fixConfigFolderAttributes();
            } catch (JsonFileCorruption corruption) {
                Log.e(TAG, "read " + corruption.filePath + " failed.", corruption);
                CrashReporter.logException(corruption.filePath, corruption);
            }
        }
        int filterOption = appPrefs2.getMediaFilterOption().get();
        ArrayList list;
        // Filter 0 reads hidden image folders and filter 1 hidden video folders, each storing its
        // count. Any other filter returns an empty list.
        if (filterOption != 0) {
            if (filterOption != 1) {
                list = new ArrayList();
            } else {
                list = HM.getInstance(this).getFoldersByType(1);
                saveLastKnownFolderCount(1, list);
            }
        } else {
            list = HM.getInstance(this).getFoldersByType(0);
            saveLastKnownFolderCount(0, list);
        }
        return list;
    }

    /**
     * Stores the result of isOnMicroSdcard in each folder's _isOnMicroSdcard field. A null list is
     * skipped.
     */
    private void markMicroSdcardFolders(ArrayList list) {
        if (list != null) {
            for (Object o : list) {
                Folder folder = (Folder) o;
                folder._isOnMicroSdcard = folder.isOnMicroSdcard(this);
            }
        }
    }

    /**
     * The visible tab reads folders from MediaDao instead of the hidden store. Every filter other
     * than 0 (images) and 1 (videos) gets an empty list.
     */
    private ArrayList loadVisibleFolders() {
        AppLog.info(TAG, "loadVisibleFolders");
        int filterOption = appPrefs2.getMediaFilterOption().get();
        ArrayList list;
        if (filterOption != 0) {
            if (filterOption != 1) {
                list = new ArrayList();
            } else {
                list = MediaDao.getVideoFolders(this);
            }
        } else {
            list = MediaDao.getImageFolders(this);
        }
        markMicroSdcardFolders(list);
        return list;
    }

    /**
     * The flag is cleared before the warning is shown, so one interrupted hide produces one
     * warning even if the dialog is dismissed or the activity restarts.
     */
    private void checkInterruptedHide() {
        if (appPrefs2.getHadUncompleteHideByShare().get()) {
            AppLog.info(TAG, "detected uncompleted hide made by share.");
            AbstractPrefField field = appPrefs2.getHadUncompleteHideByShare();
            Boolean no = Boolean.FALSE;
            field.put(no);
            new MaterialStyledDialog.Builder(this).setDescription(R.string.hide_proc_was_interrupted)
                    .setHeaderColor(R.color.msg_warn).setDialogRoundCorner(true)
                    .setIcon(IconUtils.iconDrawable(this, CommunityMaterial.Icon2.cmd_file_alert_outline)).withIconAnimation(no)
                    .setDialogRoundCorner(true).setPositiveText(android.R.string.ok).setHighlightBtn(DialogAction.POSITIVE)
                    .withDivider(Boolean.TRUE).show();
        }
    }

    /**
     * A null name counts as having no invalid characters. The empty-name check in
     * onRenameConfirmed runs before this one.
     */
    private boolean hasInvalidChars(String s) {
        if (s == null) {
            return false;
        }
        return s.contains("{") || s.contains("}") || s.contains("[") || s.contains("]") || s.contains("\"")
                || s.contains("'");
    }

    /**
     * Calls isOnMicroSdcard again for each folder rather than reading the cached _isOnMicroSdcard
     * flag. It returns at the first match.
     */
    private boolean hasMicroSdcardFolder(ArrayList list) {
        for (Object o : list) {
            if (((Folder) o).isOnMicroSdcard(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates one option of the filter popup with its icon and a solid background colour.
     */
    private View createFilterOptionView(int iconRes, String text, int color) {
        View view = getLayoutInflater().inflate(R.layout.media_filter_options, null, false);
        ((ImageView) view.findViewById(R.id.v_icon)).setImageResource(iconRes);
        view.setBackground(new ColorDrawable(color));
        return view;
    }

    /**
     * Disconnects on a background thread. It does nothing when no billing client was created.
     */
    private void disconnectBillingAsync() {
        if (billingClient != null) {
            Utils.runInBackground(() -> disconnectBilling());
        }
    }

    /**
     * Each selected folder with a unique string is flipped on its own: pinned folders are removed
     * from the pin list and the others are appended. For example, selecting pinned A and unpinned
     * B gives a list without A and with B at the end. A null or empty selection shows no toast and
     * does not reload.
     */
    private void togglePinFolders(ArrayList list) {
        if (list != null && list.size() != 0) {
            List pinList = KeyValueStore.getInstance().getList("pin_list");
            if (pinList == null) {
                pinList = new ArrayList();
            }
            for (Object o : list) {
                Folder folder = (Folder) o;
                if (!TextUtils.isEmpty(folder.getUniqueString())) {
                    if (folder.isPined) {
                        pinList.remove(folder.getUniqueString());
                        continue;
                    }
                    pinList.add(folder.getUniqueString());
                }
            }
            KeyValueStore.getInstance().put("pin_list", pinList);
            AppLog.info(TAG, "pined list:" + CollectionUtil.listToString(pinList));
            showToastSuccess(getString(R.string.success));
            reloadFolders();
        }
    }

    /**
     * Uses the colour hex for the current mediaType, so dialogs follow the image or video theme.
     */
    protected int getThemeColor() {
        return Color.parseColor("#" + UiUtil.getMediaTypeColorHex(mediaType));
    }

    private void onRenameSelected(ArrayList list) {
        showRenameDialog(list);
    }

    /**
     * Joins at most three names, each followed by a newline, and adds "..." when more remain. Five
     * names give "a\nb\nc\n...". Exactly three names give no ellipsis, because the size check
     * compares against the count already appended.
     */
    private String joinFileNames(ArrayList list) {
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        for (Object o : list) {
            String name = (String) o;
            count++;
            buffer.append(name);
            buffer.append("\n");
            if (count > 2) {
                if (list.size() > count) buffer.append("...");
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * Without storage access the screen cannot work, so it closes after the toast.
     */
    private void onPermissionDenied() {
        AppLog.info(TAG, "Permission was denied!");
        Toast.makeText(this, R.string.no_permission_warn, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Returns whatever follows the fixed 30-character prefix, which is exactly that prefix's
     * length. A reset link ending in /pattern/1234 yields "1234". Any other input gives null.
     */
    private String parsePatternFromUri(String uri) {
        if (uri != null && uri.startsWith("http://privategallery/pattern/")) {
            return uri.substring(30);
        }
        return null;
    }

    /**
     * Runs only when the fingerprint lock is on and the request code is 1315. A successful unlock
     * also clears fake mode, because this path never enters it.
     */
    private void handleFingerprintResult(int resultCode) {
        AppLog.info(TAG, "fingerprint lock");
        // Any other result than RESULT_OK ends the session and closes the screen.
        if (resultCode == RESULT_OK) {
            AppLog.info(TAG, "unlock succeed");
            setLoggedIn(true);
            fakeModeActive = false;
            return;
        }
        setLoggedIn(false);
        finish();
    }

    /**
     * Picks the handler by lock type: 2 is fingerprint, 1 is number lock, anything else is
     * pattern. The fingerprint handler acts only on its own request code 1315.
     */
    private void handleResult(int resultCode, Intent data, int requestCode) {
        AppLog.info(TAG, "handleResult: result:" + resultCode + ", requestCode:" + requestCode + ", data:" + data);
        if (isFingerprintLockEnabled() && requestCode == 1315) {
            handleFingerprintResult(resultCode);
            return;
        }
        if (isNumberLockEnabled()) {
            handleNumberLockResult(resultCode, requestCode);
            return;
        }
        // Fingerprint results with another request code reach this point too, since the
        // number-lock check is false for lock type 2.
        handlePatternResult(resultCode, data, requestCode);
    }

    private void saveLastKnownFolderCount(int type, ArrayList list) {
        int count = 0;
        if (list != null && list.size() != 0) {
            count = list.size();
            // internet folders are not counted
            for (Object o : list) {
                if (((Folder) o).mediaType == 3) {
                    count--;
                }
            }
        }
        if (type != 0) {
            if (type != 1) {
                return;
            }
            appPrefs2.getLastKnownNumOfVideoFolders().put(count);
            AppLog.info(TAG, "set lastKnownNumOfVideoFolders: " + count);
            return;
        }
        appPrefs2.getLastKnownNumOfImageFolders().put(count);
        AppLog.info(TAG, "set lastKnownNumOfImageFolders: " + count);
    }

    private void handleFilesAccessResult(int requestCode) {
        if (requestCode == 201) {
            if (SystemUtil.isAndroid11OrLater() && Environment.isExternalStorageManager()) {
                AppLog.info(TAG, "Permission was granted (isExternalStorageManager)");
                startWork();
                return;
            }
            onPermissionDenied();
        }
    }

    private void handleNumberLockResult(int resultCode, int requestCode) {
        AppLog.info(TAG, "number lock");
        // 121 is the verify request and 131 the set-new-code request, as the log lines show. On
        // verify, RESULT_OK unlocks normally and 8 unlocks into fake mode.
        if (121 == requestCode) {
            if (resultCode == RESULT_OK) {
                AppLog.info(TAG, "unlock succeed");
                setLoggedIn(true);
                fakeModeActive = false;
                return;
            }
            if (resultCode == 8) {
                AppLog.info(TAG, "unlock succeed in fake mode");
                setLoggedIn(true);
                fakeModeActive = true;
                return;
            }
            AppLog.info(TAG, "unlock failed");
            setLoggedIn(false);
            finish();
            return;
        }
        // Setting a new number code logs the user in without touching fakeModeActive. A failure to
        // set one closes the screen. Request codes other than 121 and 131 are ignored here.
        if (131 == requestCode) {
            if (resultCode == RESULT_OK) {
                AppLog.info(TAG, "set new pwd succeed");
                setLoggedIn(true);
                return;
            }
            AppLog.info(TAG, "set new pwd failed");
            setLoggedIn(false);
            finish();
        }
    }

    /**
     * The adapter redraws the holder of the given view in its selected or unselected look, without
     * a full data refresh.
     */
    private void setItemSelected(View view, boolean selected) {
        folderAdapter.prepareHolder(view, selected);
    }

    /**
     * Both PatternUtil handlers receive every result passed here. The first reacts to
     * verification: failure logs out and closes the screen, success clears fake mode, and a
     * redirect unlocks into fake mode. The second logs the user in when a new pattern is saved.
     */
    private void handlePatternResult(int resultCode, Intent data, int requestCode) {
        PatternUtil.handleVerifyResult(requestCode, resultCode, data, new PatternUtil.VerifyResultListener() {
            @Override
            public void onVerifyFailed() {
                AppLog.info(TAG, "onFail");
                setLoggedIn(false);
                finish();
            }

            @Override
            public void onVerifySucceeded() {
                AppLog.info(TAG, "verify pattern succeed");
                setLoggedIn(true);
                fakeModeActive = false;
            }

            @Override
            public void onVerifyRedirect() {
                AppLog.info(TAG, "verify pattern succeed in fake mode");
                setLoggedIn(true);
                fakeModeActive = true;
            }
        });
        PatternUtil.handlePatternResult(requestCode, resultCode, data, new PatternUtil.PatternResultListener() {
            @Override
            public void onCancelled() {
                AppLog.info(TAG, "onFail");
            }

            @Override
            public void onPatternVerified(String pattern) {
            }

            @Override
            public void onPatternSaved(String pattern, String extra) {
                AppLog.info(TAG, "onSuccess " + pattern);
                setLoggedIn(true);
            }
        });
    }

    /**
     * View type 0 asks ThumbLayout.thumbLengthForScreen for a count with base 2 and the full
     * column width. Types 1 and 2 use base 3 and 80% of the width. A new GridLayoutManager is set
     * each time, so a style change takes effect straight away.
     */
    private void setupLayoutManager(RecyclerView view) {
        if (appPrefs2.getFolderViewType().get() == 0) {
            columnCount = ThumbLayout.thumbLengthForScreen(2, thumbConfig.columnWidth, this);
        } else if (appPrefs2.getFolderViewType().get() == 1 || appPrefs2.getFolderViewType().get() == 2) {
            columnCount = ThumbLayout.thumbLengthForScreen(3, thumbConfig.columnWidth * 0.8F, this);
        }
        view.setLayoutManager(new GridLayoutManager(this, columnCount));
        AppLog.debug(TAG,
                "Num of column:" + columnCount + ", prefs.folderViewType().get():" + String.valueOf(appPrefs2.getFolderViewType().get()));
    }

    /**
     * Tab 0 is the visible list and tab 1 the hidden list. showingVisible decides which of them
     * starts selected. Listeners are cleared before one is added, so running this again does not
     * stack handlers.
     */
    private void initUI_appbar() {
        AppLog.info(TAG, "initUI_appbar");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        TextView visibleTab = (TextView) getLayoutInflater().inflate(R.layout.tab, null);
        visibleTab.setText(R.string.visible);
        Drawable visibleIcon = visibleTabIcon;
        // Compound drawables are drawn only after bounds are set, so each icon gets bounds at its
        // minimum size.
        visibleIcon.setBounds(0, 0, visibleIcon.getMinimumWidth(), visibleTabIcon.getMinimumHeight());
        visibleTab.setCompoundDrawables(visibleTabIcon, null, null, null);
        tabLayout.addTab(tabLayout.newTab().setCustomView(visibleTab), showingVisible);
        Drawable invisibleIcon = invisibleTabIcon;
        invisibleIcon.setBounds(0, 0, invisibleIcon.getMinimumWidth(), invisibleTabIcon.getMinimumHeight());
        TextView invisibleTab = (TextView) getLayoutInflater().inflate(R.layout.tab, null);
        invisibleTab.setText(R.string.invisible);
        invisibleTab.setCompoundDrawables(invisibleTabIcon, null, null, null);
        tabLayout.addTab(tabLayout.newTab().setCustomView(invisibleTab), !showingVisible);
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stops any fling in progress before the data is swapped. Errors from stopScroll
                // are ignored.
                try {
                    folderRecycler.stopScroll();
                } catch (Throwable ignored) {
                }
                if (tab.getPosition() == 0) {
                    AppLog.info(TAG, "nav visible clicked");
                    if (!showingVisible) {
                        showingVisible = true;
                        tabSwitched = true;
                        reloadFolders();
                    }
                } else {
                    AppLog.info(TAG, "nav invisible clicked");
                    // Opening the hidden tab while the unread badge shows resets the stored unread
                    // count to 0 and updates the badge, so it counts as read.
                    if (showingVisible) {
                        showingVisible = false;
                        tabSwitched = true;
                        if (unreadBadge.isShown()) {
                            appPrefs2.getUnread().put(0);
                            notifyUI_actionbar_unreadcount_changed();
                        }
                        reloadFolders();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // Screens narrower than 360 dp get 11 sp tab text; wider screens get 13 sp.
        if (UiUtil.getScreenSizeDp(this)[0] < 360.0F) {
            setTextSizeRecursive(tabLayout, 11);
        } else {
            setTextSizeRecursive(tabLayout, 13);
        }
        unreadBadge.setVisibility(appPrefs2.getUnread().get() <= 0 ? View.GONE : View.VISIBLE);
        tumblrProgressView.setVisibility(View.GONE);
    }

    /**
     * Browser tile with id 1 and media type 3, appended at the end while the showBrowser
     * preference is on. onItemClick opens the browser explorer for id 1.
     */
    private void addBrowserFolder(ArrayList mFolders) {
        AppLog.info(TAG, "addBrowserFolder: ");
        Folder f = new Folder();
        f.id = 1;
        f.displayName = "Browser";
        f.coverFilePath = null;
        f.mediaType = 3;
        f.visible = false;
        if (appPrefs2.getShowBrowser().get()) {
            mFolders.add(f);
        }
    }

    /**
     * Rebuilt whenever the folder style changes. Card mode drops the first item decoration. Other
     * modes add a single 8 dp spacing decoration only when none exists, so repeated calls never
     * stack spacing.
     */
    private void initRecyclerView() {
        thumbLength = getResources().getDimensionPixelSize(R.dimen.folder_thumb_pref_length);
        thumbConfig = ThumbLayout.createLayoutConfig(this, thumbLength, 0.0F);
        setupLayoutManager(folderRecycler);
        folderAdapter = new FolderListRecyclerAdapter(this);
        folderAdapter.setClickListener(this);
        folderRecycler.setAdapter(folderAdapter);
        if (folderAdapter.isCardMode()) {
            if (folderRecycler.getItemDecorationCount() > 0) {
                folderRecycler.removeItemDecorationAt(0);
            }
        } else if (folderRecycler.getItemDecorationCount() == 0) {
            folderRecycler.addItemDecoration(new SpacingItemDecoration(UiUtil.dpToPx(this, 8.0F)));
        }
    }

    /**
     * Dismisses any earlier hide dialog so that only one is open. The microSD check is done once,
     * before the dialog is shown. The OK handler decides whether the dialog closes or an
     * advanced-hiding dialog takes over.
     */
    public void showConfirmHideDialog(ArrayList list) {
        androidx.appcompat.app.AppCompatDialog dialog = hideDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        boolean hasMicroSdcardFolder = hasMicroSdcardFolder(list);
        View view = createHideDialogContent(getString(R.string.hide_selected));
        hideDialog = new StyledDialogBuilder(this).setTitleRes(R.string.hide).setColor(getThemeColor()).setCustomView(view)
                .setIconRes(R.drawable.ic_ghost_m).setPositiveTextRes(android.R.string.ok)
                .setPositiveListener((d, which) -> onHideConfirmed(hasMicroSdcardFolder, list, d, which))
                .setNegativeTextRes(android.R.string.no).setNegativeListener((d, which) -> d.dismiss())
                .setShowDivider(true).show().dialog;
    }

    /**
     * Scales the column width by 150 / thumbLength. With a column width of 300 and a thumb length
     * of 300, gridWidth is 150, which is below 155, so the grid counts as small.
     */
    protected boolean isSmallGrid() {
        float gridWidth = thumbConfig.columnWidth * 150.0F / thumbLength;
        AppLog.debug(TAG, "grid width: " + gridWidth + " dp");
        return gridWidth < 155.0F;
    }

    public void showConfirmUnhideDialog(ArrayList list) {
        AppLog.info(TAG, "showConfirmUnhideDialog: ");
        new StyledDialogBuilder(this).setTitleRes(R.string.unhide).setMessageRes(R.string.unhide_selected)
                .setIconRes(R.drawable.ic_eye_m).setColor(getThemeColor()).setPositiveTextRes(android.R.string.ok)
                .setPositiveListener((d, which) -> onUnhideConfirmed(list, d, which)).setNegativeTextRes(android.R.string.no)
                .setShowDivider(true).show();
    }

    /**
     * Shows the result as a toast rather than a dialog. An interstitial ad is shown only after a
     * successful hide, when AdUtil allows it. Any hide event that arrived while the hide ran is
     * then handled and cleared.
     */
    void showHideCompleteDialog(String error, int count) {
        AppLog.info(TAG, "showHideCompleteDialog " + error + ", #" + count);
        String message;
        if (error == null) {
            message = getString(R.string.hide_success, Integer.valueOf(count));
        } else {
            message = getString(R.string.operation_failed) + "\n" + error;
        }
        if (error == null) {
            showToastSuccess(message);
        } else {
            showToastError(message);
        }
        if (error == null && AdUtil.canShowAd(this)) {
            interstitialAds.show("hide_folder");
        }
        HM.FolderEvent event = pendingHideEvent;
        if (event != null) {
            handleHideTypeEvent(event);
            pendingHideEvent = null;
        }
    }

    /**
     * Looks for the position as an Integer in the list. It is false before anything has been
     * selected.
     */
    public boolean isSelected(int position) {
        ArrayList positions = selectedPositions;
        if (positions == null) {
            return false;
        }
        return positions.contains(new Integer(position));
    }

    /**
     * The heading is underlined, bold, red and 1.1× size, followed by a blank line and a 0.9×
     * description. The dialog cannot be cancelled, so the user has to use the install button.
     */
    void showInstallNewPackageDialog(String pkgName) {
        SpanBuilder description = new SpanBuilder()
                .appendSpans(getString(R.string.install_new_package), new UnderlineSpan(), new StyleSpan(1),
                        new ForegroundColorSpan(Color.parseColor("#c0392b")), new RelativeSizeSpan(1.1F)).append("\n\n")
                .appendSpans(getString(R.string.install_new_package_desc), new RelativeSizeSpan(0.9F));
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this).setDescription(description)
                .setIcon(Integer.valueOf(R.drawable.ic_problem_48dp));
        Boolean no = Boolean.FALSE;
        builder.withIconAnimation(no).setDialogRoundCorner(true).setPositiveText(R.string.install)
                .onPositive((dialog, which) -> onInstallPackageClicked(pkgName, dialog, which)).setCancelable(no)
                .withDivider(Boolean.TRUE).show();
    }

    /**
     * Offers to recover the folder's hidden files from the read-only card to internal storage.
     * Cancel only closes the dialog.
     */
    void showKitkatReadonlyAlert(Folder folder) {
        AppLog.info(TAG, "showKitkatReadonlyAlert " + folder);
        AlertUtil.newBuilder(this).setMessage(getString(R.string.kitkat_readyonly_sdcard) + "\n>> " + folder.getFolderPath())
                .setPositiveButton(R.string.unhide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverHiddenFilesFromSdcardToInternalSdcard(folder);
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Chooses the lock step for this resume. A matching auto-login key skips every lock. Otherwise
     * the branch for the lock type launches verification, or setup when nothing is saved, and
     * returns early. Pending changes are applied only once no lock screen was launched. Debug
     * builds skip the lock unless AppLog.debugLock is set.
     */
    void afterResume() {
        AppLog.info(TAG, "afterResume - sLoggedIn:" + loggedIn + " ,isDebugLock:" + AppLog.debugLock);
        if (!TextUtils.isEmpty(externalPassword) && externalPassword.equals(appPrefs2.getAutoLoginKey().get())) {
            setLoggedIn(true);
        } else if (isFingerprintLockEnabled()) {
            AppLog.info(TAG, "fingerprint lock");
            // When already logged in, or in a debug build without debugLock, control falls through
            // to the change checks.
            if ((!AppLog.DEBUG || AppLog.debugLock) && !loggedIn) {
                FingerprintUtil.launchFingerprintVerify(this);
                return;
            }
        } else if (isNumberLockEnabled()) {
            AppLog.info(TAG, "number lock");
            if (!AppLog.DEBUG || AppLog.debugLock) {
                if (!loggedIn && appPrefs2.getSavedNumLock().exists()) {
                    AppLog.info(TAG, "Ask to verify the saved num lock.");
                    PatternInputActivity.startVerifyPattern(this, appPrefs2.getFakeModeEnabled().get());
                    return;
                }
                if (!loggedIn && !appPrefs2.getSavedNumLock().exists()) {
                    PatternInputActivity.startSetNewPattern(this);
                    return;
                }
            }
        } else {
            AppLog.info(TAG, "Pattern lock");
            Intent intent = getIntent();
            // A reset link is honoured only before login and only when the pattern it carries
            // equals the saved one. Removing the saved pattern makes the check below start the
            // reset flow instead of verification.
            if (!loggedIn && intent != null && intent.getData() != null) {
                String uri = intent.getData().toString();
                AppLog.debug(TAG, "received reset request");
                String pattern = parsePatternFromUri(uri);
                if (pattern != null && pattern.equals(appPrefs2.getSavedPattern().get())) {
                    AppLog.info(TAG, "Time to reset...");
                    appPrefs2.getSavedPattern().remove();
                } else {
                    AppLog.debug(TAG, "oppps. pattern does not match the saved one.");
                }
            }
            if (!AppLog.DEBUG || AppLog.debugLock) {
                if (!loggedIn && appPrefs2.getSavedPattern().exists()) {
                    AppLog.info(TAG, "Ask to verify the saved pattern.");
                    PatternUtil.startVerifyPattern(this, appPrefs2.getLockIsInStealthMode().get(), appPrefs2.getFakeModeEnabled().get());
                    return;
                }
                if (!loggedIn && !appPrefs2.getSavedPattern().exists()) {
                    PatternUtil.startResetPattern(this);
                    return;
                }
            }
        }
        checkAnyChangeHappened();
        afterUnlock();
    }

    protected void showTumblrProgress() {
        tumblrProgressView.setVisibility(View.VISIBLE);
    }

    boolean isListEmpty() {
        return UiUtil.isLastVisibleChild(stateContainer, loadingView);
    }

    /**
     * Works only for exactly one folder; other counts get an info dialog. The EditText is kept in
     * renameInput, which onRenameConfirmed reads, so only the most recently opened rename dialog
     * is read correctly.
     */
    void showRenameDialog(ArrayList list) {
        if (list != null && list.size() == 1) {
            Folder folder = (Folder) list.get(0);
            View view = getLayoutInflater().inflate(R.layout.dialog_rename, null, false);
            renameInput = (EditText) view.findViewById(R.id.v_title);
            renameInput.setText(folder.displayName);
            new StyledDialogBuilder(this).setIcon(IconUtils.iconDrawableSmall(this, CommunityMaterial.Icon2.cmd_folder_edit))
                    .setCustomViewWithPadding(view, 16, 16, 16, 0).setPositiveTextRes(android.R.string.ok)
                    .setPositiveListener((d, which) -> onRenameConfirmed(folder, d, which))
                    .setNegativeTextRes(android.R.string.cancel).setShowDivider(true).show();
            return;
        }
        MaterialDialogUtil.INSTANCE.infoDialog(this, getString(R.string.only_one_select)).show();
    }

    /**
     * Builds the message from whichever parts apply. With both a copy requirement and unreadable
     * files it reads: the copy warning, a blank line, the unreadable-files header, a blank line,
     * then up to three names. "Continue anyway" calls hideFolders directly, skipping the checks
     * that led here.
     */
    void askContinueToHideAnywayOrNot(ArrayList toBeHidden, ArrayList unreadableFiles, boolean needCopy) {
        AppLog.info(TAG, "askContinueToHideAnywayOrNot");
        boolean hasUnreadable = unreadableFiles != null && unreadableFiles.size() > 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(new StringBuilder().append(needCopy ? getString(R.string.warn_copy_before_hide) : "")
                .append(needCopy && hasUnreadable ? "\n\n" : "")
                .append(hasUnreadable ? getString(R.string.file_cant_read) + "\n\n" + joinFileNames(unreadableFiles) : "")
                .toString());
        builder.setPositiveButton(R.string.continue_anyway, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideFolders(toBeHidden);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * The dialog cannot be cancelled, so the user has to go on to the request. It is kept in
     * permissionDialog so that onDestroy can dismiss it.
     */
    protected void askForPermissions() {
        AppLog.info(TAG, "askForPermissions: ");
        if (SystemUtil.isSupported()) {
            permissionDialog = new StyledDialogBuilder(this).setMessageRes(R.string.requst_permissions)
                    .setIconRes(R.drawable.ic_complete_48dp).setPositiveTextRes(R.string.cont)
                    .setPositiveListener((d, which) -> onPermissionDialogClicked(d, which)).highlightPositiveButton()
                    .setCancelable(false).setShowDivider(true).show().dialog;
        }
    }

    /**
     * SCAN_NOT_COMPLETE still counts as an error: it gets its own message but an error toast and
     * no ad. Because unhideFolders removes folders only when the error is null, those folders stay
     * in the list.
     */
    void showUnhideCompleteDialog(String error, ArrayList list) {
        String message;
        if (error == null) {
            message = getString(R.string.unhide_success, Integer.valueOf(list.size()));
        } else {
            message = getString(R.string.operation_failed) + " " + error;
        }
        if ("SCAN_NOT_COMPLETE".equals(error)) {
            message = getString(R.string.unhide_done_but_scan_not_complete, Integer.valueOf(list.size()));
        }
        if (error == null) {
            showToastSuccess(message);
        } else {
            showToastError(message);
        }
        if (error == null && AdUtil.canShowAd(this)) {
            interstitialAds.show("unhide_folder");
        }
    }

    /**
     * Closes every activity in this task, not only this screen.
     */
    @Override
    protected void handleBackKey() {
        AppLog.info(TAG, "onBackKeyPressed: ");
        finishAffinity();
    }

    /**
     * 172,800,000 ms is 48 hours. A visit within 48 hours of the last one adds one point to the
     * rating score; for example, a gap of 30 hours scores. The new time is saved after the
     * comparison, and the rating prompt check follows.
     */
    void recordVisit() {
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - appPrefs2.getLastLoginTime().get();
        if (interval < 172800000L) {
            AppLog.info(TAG, "visit interval is less than 2 days: " + DateUtil.formatDuration(interval));
            usageTracker.addScore(1);
        }
        appPrefs2.getLastLoginTime().put(currentTimeMillis);
        usageTracker.showRatingDialogIfNeeded();
    }

    void showUpgradeToLatestVersionDialog() {
        AppLog.info(TAG, "showUpgradeToLatestVersionDialog: ");
        MaterialDialogUtil.INSTANCE.alertDialog(this, getString(R.string.require_upgrade))
                .setPositiveListener((d, which) -> onUpgradeClicked(d, which)).show();
    }

    /**
     * Fetches a request token, keeps it in requestToken, and opens the authorization URL in the
     * OAuth activity, whose outcome later reaches onTumblrAuthResult. Any error shows a toast. The
     * progress view is hidden in the finally block as soon as the auth screen is launched.
     */
    void authTumblrClient() {
        showTumblrProgress();
        try {
            TumblrOAuthClient client = TumblrUtil.getOAuthClient();
            AppLog.info(TAG, "authTumblrClient: get request token...");
            requestToken = client.getRequestToken();
            AppLog.info(TAG, "authTumblrClient: requestToken received");
            String authorizationUrl = client.getAuthorizationUrl(requestToken);
            AppLog.info(TAG, "authTumblrClient: authorizationUrl: " + authorizationUrl);
            TumblrOAuthBaseActivity.start(this, authorizationUrl);
        } catch (Throwable e) {
            AppLog.error(TAG, "authTumblrClient: ", e);
            showToastError(e.getMessage());
        } finally {
            hideTumblrProgress();
        }
    }

    /**
     * Anchors a tip on the media filter button under the key "if_st_browse_visible". Tapping the
     * target clicks the button, which opens the filter menu.
     */
    void showcaseFirstBrowse() {
        AppLog.debug(TAG, "showcaseIf1stTimeBrowseVisible");
        View view = findViewById(R.id.media_filter);
        if (view != null) {
            TipManager.TipPreferences.showTipWithCallback("if_st_browse_visible", this,
                    TapTarget.forView(view, getString(R.string.media_filter_title),
                            getString(R.string.media_filter_msg, getString(R.string.filter))).drawShadow(true).cancelable(true),
                    target -> {
                        view.performClick();
                        return null;
                    });
        }
    }

    @Override
    protected void onRecommendAdvHidingDeclined() {
        AppLog.info(TAG, "onDenyRecommendAdvHidingDialog: ");
        advHidingDenied = true;
    }

    /**
     * Binds to the licence app's service only when it is licensed from the market. bindService
     * flag 1 is Context.BIND_AUTO_CREATE. When it is not, a licence recorded as purchased is reset
     * to not licensed.
     */
    protected void bindLicCheckService() {
        AppLog.info(TAG, "bindLicCheckService");
        if (LicenseManager.isMarketLicensed(this)) {
            AppLog.info(TAG, "lic pkg installed, try to bind lic mgr svc");
            // licenseBound is set before the service intent is obtained, so it stays true even
            // when getServiceIntent returns null.
            licenseBound = true;
            Intent intent = SystemUtil.getServiceIntent(this, LicenseManager.licensePackage);
            if (intent != null) {
                AppLog.info(TAG, "bind lic result: " + bindService(intent, licenseConnection, 1));
            }
        } else {
            licenseBound = false;
            if (LicenseManager.hasPurchasedLicense(this)) {
                AppLog.info(TAG, "no lic app installed, set not licensed app.");
                LicenseManager.getInstance(this).setLicenseStatus(false);
            }
        }
    }

    void showcaseIf1stTimeHided() {
        AppLog.debug(TAG, "showcaseIf1stTimeHided");
        // Tab 1 is the hidden tab; the tip points there after the first hide.
        View view = getTabView(1);
        if (view != null) {
            TipManager.TipPreferences.showTip("showcaseIf1stTimeHided", this,
                    TapTarget.forView(view, getString(R.string.checkout_hided_files_title),
                            getString(R.string.checkout_hided_files_msg, getString(R.string.invisible))).drawShadow(true).cancelable(true));
        }
    }

    /**
     * Points at tab 0 when the hidden list is empty, and only while the activity is started.
     */
    void showAlertNoInvisible() {
        if (getFolders().isEmpty() && isStarted()) {
            View view = getTabView(0);
            if (view != null) {
                TipManager.TipPreferences.showTip("if_no_invisible_item", this,
                        TapTarget.forView(view, getString(R.string.no_invisible_item_title),
                                getString(R.string.no_invisible_item_msg, getString(R.string.visible))).drawShadow(true).cancelable(true));
            }
        }
    }

    /**
     * 1,200,000 ms is twenty minutes. The share folder is deleted once that long has passed since
     * the last share that copied files. The stored time is reset to 0 only when the folder was
     * deleted or is not a directory, so a failed deletion is retried on the next start.
     */
    protected void cleanShareFolder() {
        AppLog.info(TAG, "checkAndClean Share Folder: ");
        long shareTime = appPrefs2.getLastTimeShareWithCopy().get();
        if (shareTime > 0L && System.currentTimeMillis() - shareTime > 1200000L) {
            AppLog.info(TAG, "checkAndCleanShareFolder: start clean share folder: " + HM.getShareFolder().getAbsolutePath());
            try {
                if (HM.getShareFolder().isDirectory() && !DirectoryDeleter.delete(HM.getShareFolder())) {
                    throw new IOException("can't delete " + HM.getShareFolder());
                }
                appPrefs2.getLastTimeShareWithCopy().put(0L);
            } catch (IOException e) {
                AppLog.error(TAG, "checkAndCleanShareFolder: clean share folder failed.", e);
            }
        }
    }

    /**
     * Shows "please wait" while checking for missing files and, in file storage mode, whether
     * copying is needed. If either check finds a problem, the progress is removed and the user
     * decides whether to go on. Otherwise the hide runs at once.
     */
    void checkAndHideFolders(ArrayList list) {
        AppLog.debug(TAG, "checkAndHideFolders: ");
        getSessionStore().showProgressColored(showingVisible ? R.drawable.ic_ghost_m : R.drawable.ic_eye_m, getString(R.string.pls_wait), getThemeColor());
        ArrayList unreadableFiles = HM.findFoldersWithMissingFiles(this, list);
        boolean needCopy;
        if (HM.isStorageModeFile(this)) {
            AppLog.info(TAG, "Media delete NOT safe. Check have to copy to storage or not");
            needCopy = HM.needsCopyToInternal(this, list);
        } else {
            needCopy = false;
        }
        if (unreadableFiles != null && unreadableFiles.size() != 0 || needCopy) {
            getSessionStore().hideBlockingProgress();
            AppLog.info(TAG, "some folders has non-existing files");
            askContinueToHideAnywayOrNot(list, unreadableFiles, needCopy);
            return;
        }
        AppLog.info(TAG, "all folders are healthy");
        hideFolders(list);
    }

    /**
     * Once the card permission is granted, the confirm dialog opens again for the current
     * selection: hide on the visible tab, unhide on the hidden tab. With nothing selected, only
     * the toast is shown.
     */
    @Override
    protected void onSdcardUriGranted(Uri uri) {
        AppLog.info(TAG, "afterActivityResult_microSdcardPermission: " + uri.toString());
        showToastSuccess(getString(R.string.success) + ": " + getString(R.string.enable, getString(R.string.adv_hiding)));
        if (getSelectedFolders().size() == 0) {
            return;
        }
        if (showingVisible) {
            showConfirmHideDialog(getSelectedFolders());
            return;
        }
        showConfirmUnhideDialog(getSelectedFolders());
    }

    /**
     * Other screens, and onItemClick, leave change flags in preferences; this method applies them
     * and clears each one. A folder-list change also clears the item-property flag, because the
     * full reload already covers it. Fake mode is applied last, after any reload.
     */
    void checkAnyChangeHappened() {
        AppLog.debug(TAG, "checkAnyChangeHappened");
        if (appPrefs2.getChangeOfUnreadTotalCountOccured().get()) {
            notifyUI_actionbar_unreadcount_changed();
            appPrefs2.getChangeOfUnreadTotalCountOccured().put(Boolean.FALSE);
            showcaseIf1stTimeHided();
        }
        if (appPrefs2.getChangeOfFolderListOccured().get()) {
            // Lets loadInvisibleFolders run its attribute repair again on this reload.
            invisibleChecked = false;
            reloadFolders();
            AbstractPrefField field = appPrefs2.getChangeOfFolderListOccured();
            Boolean no = Boolean.FALSE;
            field.put(no);
            appPrefs2.getChangeOfFolderListItemPropertyOccured().put(no);
        }
        if (appPrefs2.getChangeOfFolderListItemPropertyOccured().get()) {
            notifyUI_contentDataChanged();
            appPrefs2.getChangeOfFolderListItemPropertyOccured().put(Boolean.FALSE);
        }
        if (fakeModeActive) {
            enterFakeMode();
        }
    }

    /**
     * Unhides the selected folders while keeping the device awake. A null error means success: the
     * stored folder count is refreshed and the folders are removed from the list. Each known
     * failure is turned into an error message, and the finally block reports the result and closes
     * the progress.
     */
    protected void unhideFolders(ArrayList list) {
        AppLog.info(TAG, "unhideFolders #" + list.size());
        String error = null;
        KeepAwake keepAwake = KeepAwake.acquire(this);
        try {
            int filterOption = appPrefs2.getMediaFilterOption().get();
            // Only filters 0 and 1 do any work. For any other filter, error stays null and the run
            // reports success.
            if (filterOption == 0 || filterOption == 1) {
                EventBus.getDefault().post(new Label(getString(R.string.pls_wait)));
                error = HM.getInstance(this).unhideFolders(this, list);
            }
            // Released as soon as the HM call returns, before the list is updated.
            keepAwake.release();
            if (error == null) {
                AppLog.info(TAG, "unhide folders success & scan completed.");
                saveLastKnownFolderCount(appPrefs2.getMediaFilterOption().get(), HM.getInstance(this).getHideFolders(appPrefs2.getMediaFilterOption().get()));
                removeFolders(list);
            }
        } catch (HM.DirUnwritableException e) {
            AppLog.logException(TAG, e);
            error = getString(R.string.dir_unwritable_error, e.directory);
        } catch (HM.SameNameOfFileExisting e) {
            AppLog.logException(TAG, e);
            error = getString(R.string.same_name_file_exist, e.existingFile);
        } catch (HM.KitkatUnrecoveredSdcardFilesException e) {
            AppLog.logException(TAG, e);
            // Besides recording the error, the alert offers to recover the files to internal
            // storage.
            showKitkatReadonlyAlert(e.folder);
            Folder folder = e.folder;
            error = getString(R.string.dir_unwritable_error, folder != null ? folder.getFolderPath() : "");
        } catch (HM.ConfigureBrokenException e) {
            AppLog.logException(TAG, e);
            error = "Configuration file is broken. " + e.getMessage();
        } catch (IllegalStateException e) {
            AppLog.error(TAG, "must be can't create .pg folder", e);
            error = getString(R.string.sdcard_is_readonly);
        } finally {
            if (error != null) {
                RemoteLog.flush();
            }
            // A no-op when the try block already released it.
            keepAwake.release();
            EventBus.getDefault().post(new OpEndEvent());
            showUnhideCompleteDialog(error, list);
            notifyUI_contentStatusChanged();
        }
    }

    /**
     * Records the first login time once, while the stored value is 0. Installs with a stored app
     * version above 0 get a fixed constant instead of the current time. Banner ads load either
     * way.
     */
    void checkFirstLoginAndLoadBannerAd() {
        AppLog.info(TAG, "checkFirstLoginAndLoadBannerAd");
        if (appPrefs2.getFirstLoginTime().get() == 0L) {
            long currentTimeMillis = System.currentTimeMillis();
            if (appPrefs2.getAppVersion().get() > 0) {
                AppLog.debug(TAG, "It's upgrade user");
                appPrefs2.getFirstLoginTime().put(1390111738369L);
            } else {
                AppLog.info(TAG, "new login user - save first login time.");
                appPrefs2.getFirstLoginTime().put(currentTimeMillis);
            }
        }
        loadDefaultBannerAds();
    }

    void reloadFolders() {
        // Runs loadFolders directly on the calling thread; there is no queuing.
        loadFolders();
    }

    void saveFolderUnread(Folder folder) {
        ConfigureDao.getInstance().updateUnreadCount(folder, 0);
    }

    /**
     * storageState[0] is "mounted" and storageState[1] is "writable". A mounted read-only card
     * sets sdcardReadonly, and an unmounted one sets sdcardUnmounted; both show a warning and
     * return. Low internal storage only warns. startWork reads the two flags to skip the
     * share-folder cleanup.
     */
    void checkSdcard() {
        AppLog.info(TAG, "checkSdcard");
        boolean[] storageState = SystemUtil.getStorageState();
        boolean mounted = storageState[0];
        if (mounted && !storageState[1]) {
            AppLog.info(TAG, "checkSdcard -> SD CARD storage is readonly");
            MaterialDialogUtil.showWarning(this, getString(R.string.sdcard_is_readonly));
            sdcardReadonly = true;
            return;
        }
        if (!mounted) {
            AppLog.info(TAG, "checkSdcard -> SD CARD storage is unmounted");
            sdcardUnmounted = true;
            MaterialDialogUtil.showWarning(this, getString(R.string.sdcard_unmount));
            return;
        }
        if (StorageUtil.isLowStorage(this)) {
            AppLog.info(TAG, "checkSdcard -> internal storage is full");
            MaterialDialogUtil.showWarning(this, getString(R.string.sdcard_is_full));
        }
    }

    /**
     * The install prompt appears only when the remote value is non-empty, starts with "com", is
     * not this app's package and does not contain "810116".
     */
    void checkCurrentAppPkg() {
        String currentAppPkg = FirebaseRemoteConfig.getInstance().getString("current_app_pkg");
        AppLog.info(TAG, "currentAppPkg: " + currentAppPkg);
        if (!TextUtils.isEmpty(currentAppPkg) && currentAppPkg.startsWith("com")
                && !"com.elrerex.app.privacygallery".equals(currentAppPkg) && !currentAppPkg.contains("810116")) {
            showInstallNewPackageDialog(currentAppPkg);
        }
    }

    /**
     * Fetches and stores the user name only while Tumblr is shown, authorized and no name is
     * stored yet. Errors are only logged.
     */
    protected void updateTumblrUserInfo() {
        AppLog.info(TAG, "updateTumblrUserInfoAndAvatar: ");
        if (appPrefs2.getShowTumblr().get() && TumblrUtil.isAuthorized(this) && TextUtils.isEmpty(appPrefs2.getTumblrUserName().get())) {
            JumblrClient client = TumblrUtil.getClient(this);
            try {
                String name = client.user().getName();
                appPrefs2.getTumblrUserName().put(name);
                AppLog.info(TAG, "updateTumblrUserInfoAndAvatar: name:" + name);
            } catch (Throwable e) {
                AppLog.error(TAG, "updateTumblrUserInfoAndAvatar: failed", e);
            }
        }
    }

    /**
     * The upgrade dialog appears only when the remote value parses to exactly 10031. Empty or
     * unparsable values do nothing.
     */
    void checkRequireUpgrade() {
        String version = FirebaseRemoteConfig.getInstance().getString("require_upgrade");
        AppLog.info(TAG, "check_requireUpgrade: version:" + version);
        if (!TextUtils.isEmpty(version)) {
            Integer versionCode = Utils.parseInt(version);
            if (versionCode != null && versionCode.intValue() == 10031) {
                showUpgradeToLatestVersionDialog();
            }
        }
    }

    /**
     * Position 0 chooses images (media type 0) and position 1 chooses videos (1). Each updates
     * mediaType and the stored filter, recolours the bars and reloads. The option colours use
     * alpha 229 of 255, about 90% opaque, and the popup is shifted 26 dp up and left.
     */
    void onMediaFilterClicked() {
        AppLog.info(TAG, "media_filter");
        FilterMenu.Builder builder = new FilterMenu.Builder(this, findViewById(R.id.media_filter));
        MenuOption imageOption = new ViewOption(createFilterOptionView(R.drawable.ic_image, getString(R.string.image),
                ColorUtils.setAlphaComponent(Color.parseColor("#" + primaryColorHex), 229)));
        imageOption.setCloseOnClick(true);
        builder.addOption(imageOption);
        MenuOption videoOption = new ViewOption(createFilterOptionView(R.drawable.ic_video, getString(R.string.video),
                ColorUtils.setAlphaComponent(Color.parseColor("#4A628A"), 229)));
        videoOption.setCloseOnClick(true);
        builder.addOption(videoOption);
        builder.setListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick(View view, int position) {
                if (position != 0) {
                    if (position != 1) {
                        return;
                    }
                    mediaType = 1;
                    appPrefs2.getMediaFilterOption().put(1);
                    notifyUI_mediaFilter_changed();
                    reloadFolders();
                    return;
                }
                mediaType = 0;
                appPrefs2.getMediaFilterOption().put(0);
                notifyUI_mediaFilter_changed();
                reloadFolders();
            }
        });
        builder.setAnimation(new FadeAnimator());
        mediaFilterMenu = builder.build();
        mediaFilterMenu.setOffsetX(-UiUtil.dpToPx(this, 26.0F));
        mediaFilterMenu.setOffsetY(-UiUtil.dpToPx(this, 26.0F));
        mediaFilterMenu.show();
    }

    void menuRefresh() {
        reloadFolders();
    }

    void menuHelp() {
        SystemUtil.openUrl(this, Color.parseColor("#" + UiUtil.getMediaTypeColorHex(mediaType)), "https://docs.example/hs_help.html");
        Analytics.trackEvent(this, "menu_folderlist", "help", 0L);
    }

    public void clearSelection() {
        ArrayList positions = selectedPositions;
        if (positions != null) {
            positions.clear();
        }
    }

    /**
     * A licence app installed from the market is activated through the service. One installed from
     * elsewhere gets a notice. Without a licence app, the purchase screen opens and the "direct"
     * source is logged.
     */
    void menuLicense() {
        if (LicenseManager.isLicPkgInstalled(this)) {
            AppLog.info(TAG, "license app was installed.");
            if (LicenseManager.isMarketLicensed(this)) {
                AppLog.info(TAG, "installed from play market. try activate it.");
                bindLicCheckService();
                return;
            }
            AppLog.info(TAG, "not installed from play market...");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.license);
            builder.setMessage("Please install the license application from \"Gooogle Play Market\", not from other source.");
            builder.create().show();
            return;
        }
        BaseLicenseActivity.startLicenseActivity(this);
        LicenseManager.logLicenseEvent(this, "direct");
    }

    /**
     * Must run before the views are set up, because it fixes mediaType, the theme hex and
     * showingVisible. The theme colour string is cut to its last six characters, so "#FF1F9090"
     * becomes "1F9090". The selection overlay is that media hex with alpha 0x99, which is 153 of
     * 255.
     */
    void configureVariables() {
        AppLog.info(TAG, "configureVariables");
        String colorString = getResources().getString(super.getThemeColor());
        String hex = colorString.substring(colorString.length() - 6);
        primaryColorHex = hex;
        secondaryColorHex = hex;
        tertiaryColorHex = hex;
        mediaType = appPrefs2.getMediaFilterOption().get();
        if (!TextUtils.isEmpty(requestedMediaType)) {
            AppLog.info(TAG, "3rd app ask to show mediaType:" + requestedMediaType);
            if ("picasa".equalsIgnoreCase(requestedMediaType)) {
                appPrefs2.getMediaFilterOption().put(2);
                mediaType = 2;
            }
        }
        selectedOverlayColor = Color.parseColor("#99" + UiUtil.getMediaTypeColorHex(mediaType));
        inActionMode = false;
        if (!TextUtils.isEmpty(requestedVisibility)) {
            AppLog.info(TAG, "3rd app ask to show: " + requestedVisibility);
            if ("visible".equalsIgnoreCase(requestedVisibility)) {
                showingVisible = true;
            }
        }
        invisibleChecked = false;
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());
    }

    void menuQuit() {
        setLoggedIn(false);
        Analytics.trackEvent(this, "menu_folderlist", "quit", 0L);
        finish();
    }

    /**
     * The status bar spacer and tabs exist before the recycler, and notifyUI_mediaFilter_changed
     * runs last so that it can tint views that are already set up.
     */
    void configureViews() {
        AppLog.info(TAG, "configureViews");
        initStatusBarSpace();
        initUI_appbar();
        initRecyclerView();
        notifyUI_mediaFilter_changed();
    }

    void menuSettings() {
        PrefActivity.launch(this);
        Analytics.trackEvent(this, "menu_folderlist", "settings", 0L);
    }

    /**
     * Shows the three folder styles. The current one gets a check mark and the selection overlay
     * and has no click handler. Picking style 2 without a licence opens the licence dialog, except
     * in the restricted flavour. A valid pick is stored, the grid is rebuilt and the dialog
     * closes.
     */
    void menuStyle() {
        AppLog.info(TAG, "menu_style: clicked");
        ForegroundImageView[] thumbs = new ForegroundImageView[3];
        FrameLayout[] wrappers = new FrameLayout[3];
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.folder_styles, null, false);
        wrappers[0] = (FrameLayout) view.findViewById(R.id.v_style_wrapper_0);
        wrappers[1] = (FrameLayout) view.findViewById(R.id.v_style_wrapper_1);
        wrappers[2] = (FrameLayout) view.findViewById(R.id.v_style_wrapper_2);
        thumbs[0] = (ForegroundImageView) view.findViewById(R.id.v_style_thumb_0);
        thumbs[1] = (ForegroundImageView) view.findViewById(R.id.v_style_thumb_1);
        thumbs[2] = (ForegroundImageView) view.findViewById(R.id.v_style_thumb_2);
        for (int i = 0; i < 3; i++) {
            if (appPrefs2.getFolderViewType().get() == i) {
                wrappers[i].setForeground(getResources().getDrawable(R.drawable.ic_check));
                thumbs[i].setForeground(new ColorDrawable(selectedOverlayColor));
                wrappers[i].setOnClickListener(null);
            } else {
                int style = i;
                wrappers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.info(TAG, "onClick: folderViewType=" + style);
                        if (!LicenseManager.hasLicense(FolderListActivity.this) && style > 1 && !BuildFlavor.isRestricted()) {
                            LicenseManager.showUnhideDialog(FolderListActivity.this, "folder_style");
                            return;
                        }
                        appPrefs2.getFolderViewType().put(style);
                        initRecyclerView();
                        if (styleDialog != null) {
                            styleDialog.dismiss();
                        }
                    }
                });
            }
        }
        styleDialog = new StyledDialogBuilder(this).setColor(getThemeColor()).setCustomViewWithPadding(view, 8, 16, 8, 0)
                .setIcon(IconUtils.iconDrawableSmall(this, CommunityMaterial.Icon3.cmd_view_grid_outline))
                .setPositiveTextRes(android.R.string.ok)
                .setPositiveListener((d, which) -> AppLog.info(TAG, "clicked how_to_fix")).setShowDivider(true).show().dialog;
    }

    /**
     * A long press on a position with no folder is ignored. Otherwise the action mode starts,
     * which empties the selection, and the pressed folder becomes its first selected item.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        AppLog.info(TAG, "onItemLongClick #" + position);
        if ((Folder) Utils.safeGet(getFolders(), position) == null) {
            return;
        }
        enterActionMode();
        setSelected(position, true);
        setItemSelected(view, true);
    }

    void menuTest1() {
        AppLog.info(TAG, "------------- menu_test1: ----------------");
    }

    /**
     * Outside action mode, the tile type decides the target: starred flicks, Tumblr (id 0, after
     * authorization), the browser (id 1), or an image or video folder. Opening a hidden folder
     * with unread items resets its count and flags a property change for checkAnyChangeHappened.
     * Inside action mode, a click toggles the tile's selection.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!CollectionUtil.isIndexInRange(position, getFolders().size())) {
            AppLog.verbose(TAG, "onRecyclerItemClickListener: position out of range -> " + position);
            return;
        }
        Folder folder = (Folder) getFolders().get(position);
        AppLog.info(TAG, "clicked on folder " + folder);
        if (!inActionMode) {
            if (folder.isStarredFlicksFolder()) {
                FlicksActivity.launchStarred(this, view, folder);
                return;
            }
            if (folder.isInternet()) {
                int folderId = folder.id;
                if (folderId == 0) {
                    if (!TumblrUtil.isAuthorized(this)) {
                        AppLog.info(TAG, "onItemClick: Not authorized tumblr");
                        showTumblrAuthDialog();
                        return;
                    }
                    TumblrExplorer.launch(this, folder.id);
                    return;
                }
                if (folderId == 1) {
                    BrowserExplorerBase.openBrowserExplorer(this);
                    return;
                }
            } else if (folder.isVidType() || folder.isImgType()) {
                if (folder.unread > 0 && !folder.visible) {
                    folder.unread = 0;
                    appPrefs2.getChangeOfFolderListItemPropertyOccured().put(Boolean.TRUE);
                    saveFolderUnread(folder);
                }
                MediaListActivity.startWithSharedTransition(this, view, folderAdapter.getThumbnailBitmap(view), folder);
                return;
            }
            return;
        }
        boolean selected = !isSelected(position);
        setSelected(position, selected);
        setItemSelected(view, selected);
    }

    void menuTest2() {
        AppLog.info(TAG, "--------------- menu_test2: ----------------");
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
        ((TextView) view.findViewById(R.id.v_progress_view_text)).setText("/loading..../glasdfl/gasd.png");
        new MaterialStyledDialog.Builder(this);
        new StyledDialogBuilder(this).setColor(getThemeColor())
                .setIcon(IconUtils.iconDrawableSmall(this, CommunityMaterial.Icon3.cmd_mower_bag)).setCustomView(view).show();
    }

    /**
     * The stored debug mode packs both switches: lock adds 2 and verbose adds 1, so 0 means
     * neither, 1 verbose, 2 lock and 3 both. Each of these four methods keeps the other switch's
     * bit and restarts the app so the change takes effect.
     */
    protected void disableDebugVerbose() {
        appPrefs2.getDebugMode().put(AppLog.debugLock ? 2 : 0);
        AppLog.debugVerbose = false;
        UiUtil.restartApp(this);
    }

    /**
     * The badge hides at a count of 0. It pops in only when the count goes from 0 to a non-zero
     * value: it scales from 0 around a 4 dp pivot after a 500 ms delay, over 300 ms, with
     * overshoot. lastUnreadCount is updated only when the count changed.
     */
    void notifyUI_actionbar_unreadcount_changed() {
        AppLog.debug(TAG, "notifyUI_actionbar_unreadcount_changed");
        int unreadCount = appPrefs2.getUnread().get();
        boolean changed = unreadCount != lastUnreadCount;
        unreadBadge.setVisibility(unreadCount == 0 ? View.GONE : View.VISIBLE);
        if (changed) {
            if (unreadCount != 0 && lastUnreadCount == 0) {
                float pivot = UiUtil.dpToPx(this, 4.0F);
                unreadBadge.setPivotX(pivot);
                unreadBadge.setPivotY(pivot);
                unreadBadge.setScaleX(0.0F);
                unreadBadge.setScaleY(0.0F);
                unreadBadge.animate().scaleX(1.0F).scaleY(1.0F).setStartDelay(500L).setDuration(300L)
                        .setInterpolator(overshootInterpolator).start();
            }
            lastUnreadCount = unreadCount;
        }
    }

    protected void enableDebugVerbose() {
        appPrefs2.getDebugMode().put(AppLog.debugLock ? 3 : 1);
        AppLog.debugVerbose = true;
        UiUtil.restartApp(this);
    }

    void notifyUI_contentDataChanged() {
        AppLog.debug(TAG, "notifyUI_contentDataChanged");
        folderAdapter.notifyDataSetChanged();
    }

    protected void enableDebugLock() {
        appPrefs2.getDebugMode().put(AppLog.debugVerbose ? 3 : 2);
        AppLog.debugLock = true;
        UiUtil.restartApp(this);
    }

    /**
     * Replaces the list the adapter reads and redraws it. It also clears the tab-switch marker,
     * since the new tab's list is now shown.
     */
    void setFolders(ArrayList list, boolean refresh) {
        folders = list;
        folderAdapter.notifyDataSetChanged();
        if (tabSwitched) {
            tabSwitched = false;
        }
    }

    protected void disableDebugLock() {
        appPrefs2.getDebugMode().put(AppLog.debugVerbose ? 1 : 0);
        AppLog.debugLock = false;
        UiUtil.restartApp(this);
    }

    /**
     * removeAll matches entries with Folder.equals.
     */
    void removeFolders(ArrayList list) {
        folders.removeAll(list);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Brings the filter icon, bar tint and status bar in line with mediaType. sortItem is null
     * until the options menu has been created. The drawable callback is created once and reused
     * for later tints.
     */
    void notifyUI_mediaFilter_changed() {
        AppLog.info(TAG, "notifyUI_mediaFilter_changed");
        int type = mediaType;
        String colorHex = UiUtil.getMediaTypeColorHex(type);
        int icon = UiUtil.getMediaTypeIcon(type);
        MenuItem item = sortItem;
        if (item != null) {
            item.setIcon(icon);
        }
        if (drawableCallback == null) {
            drawableCallback = UiUtil.createDrawableCallback(this, new Handler());
        }
        actionBarBackground = UiUtil.tintBackground(this, actionBarBackground, Color.parseColor("#" + colorHex), drawableCallback);
        statusBarSpace.setBackgroundColor(getPrimaryColor());
        getSessionStore().clearDialog();
    }

    void enterActionMode() {
        AppLog.info(TAG, "enterActionMode");
        actionMode = startSupportActionMode(new ActionModeCallback());
        clearSelection();
    }

    /**
     * Three states: loading while a load runs and the list is empty, no items when the list is
     * empty, and the grid otherwise. A reload over a list that is already filled keeps the grid
     * visible.
     */
    void notifyUI_contentStatusChanged() {
        AppLog.debug(TAG, "notifyUI_contentStatusChanged");
        if (loadingFolders && CollectionUtil.isEmptyList(getFolders())) {
            AppLog.debug(TAG, "bring v_loading to front.");
            UiUtil.showOnlyChild(stateContainer, loadingView);
            return;
        }
        if (CollectionUtil.isEmptyList(getFolders())) {
            AppLog.debug(TAG, "bring v_no_items to front.");
            UiUtil.showOnlyChild(stateContainer, noItemsView);
            return;
        }
        AppLog.debug(TAG, "bring v_recycler_view to front.");
        UiUtil.showOnlyChild(stateContainer, folderRecycler);
    }

    /**
     * Exchanges the kept request token and the verifier for an access token and saves it, then
     * fetches the user name, which runs only if none is stored yet. Errors show a toast, and the
     * progress is hidden in the finally block.
     */
    protected void getAccessTokenAndSave(String verifier) {
        AppLog.info(TAG, "getAccessTokenAndSave");
        showTumblrProgress();
        TumblrOAuthClient client = TumblrUtil.getOAuthClient();
        try {
            OAuthAccessToken accessToken = client.getAccessToken(requestToken, verifier);
            AppLog.info(TAG, "getAccessTokenAndSave: accessToken received");
            TumblrUtil.saveAccessToken(this, accessToken);
            showSuccess(getString(R.string.success));
            updateTumblrUserInfo();
        } catch (Throwable e) {
            AppLog.error(TAG, "onResult: get access token error", e);
            showToastError(e.getMessage());
        } finally {
            hideTumblrProgress();
        }
    }

    public ArrayList getFolders() {
        return folders;
    }

    /**
     * Ends the action mode once nothing is selected. Otherwise the title shows selected/total, for
     * example "2/9".
     */
    void updateActionModeTitle() {
        if (selectedPositions.size() == 0) {
            actionMode.finish();
        }
        ActionMode mode = actionMode;
        if (mode != null && selectedPositions != null) {
            mode.setTitle(selectedPositions.size() + "/" + getFolders().size());
        }
    }

    /**
     * A result of -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. The token exchange runs only
     * on OK, with both the token and the verifier non-empty and a request token kept.
     */
    void onTumblrAuthResult(int resultCode, String oauthToken, String oauthVerifier) {
        AppLog.info(TAG, "onResult: " + resultCode);
        if (resultCode != -1) {
            if (resultCode == 0) {
                AppLog.info(TAG, "onResult: user cancelled operation.");
            }
        } else if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthVerifier) && requestToken != null) {
            getAccessTokenAndSave(oauthVerifier);
        }
    }

    /**
     * Returns the folders in the order they were selected, skipping positions that no longer fit
     * the list. With no selection, it returns a new empty list.
     */
    public ArrayList getSelectedFolders() {
        if (this.selectedPositions == null) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        for (Object o : selectedPositions) {
            int position = (Integer) o;
            if (CollectionUtil.isIndexInRange(position, getFolders().size())) {
                list.add((Folder) getFolders().get(position));
            }
        }
        return list;
    }

    void showToolsList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.tools_list, null);
        view.findViewById(R.id.v_ibu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.openInPlayStore(FolderListActivity.this, "com.elrerex.app.ibu");
            }
        });
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Expects the TabLayout to hold a single ViewGroup strip of tab views. Any other structure, or
     * an index outside the strip, gives null, and the callers then skip their tips.
     */
    protected View getTabView(int index) {
        if (tabLayout.getChildCount() == 1 && tabLayout.getChildAt(0) instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            int childCount = tabStrip.getChildCount();
            if (index > -1 && index < childCount) {
                return tabStrip.getChildAt(index);
            }
        }
        return null;
    }

    /**
     * Blocks with progress while the files are moved to internal storage, then reloads. A lack of
     * free space and other I/O errors become toasts, and I/O errors are also reported.
     */
    void recoverHiddenFilesFromSdcardToInternalSdcard(Folder folder) {
        AppLog.info(TAG, "recoverHiddenFilesFromSdcardToInternalSdcard " + folder);
        try {
            getSessionStore().showProgress(R.drawable.ic_eye_m);
            HM.getInstance(this).unhideKitkatSdcardFiles(this, folder);
            reloadFolders();
        } catch (HM.NoFreeSpaceException e) {
            AppLog.error(TAG, "no free space on internal storage", e);
            showToastError(getString(R.string.no_free_space, Environment.getExternalStorageDirectory().getAbsolutePath()));
        } catch (IOException e) {
            AppLog.error(TAG, "recover failed.", e);
            showToastError("Recover failed. Err:" + e.getMessage());
            CrashReporter.logException("recover kitkat failed.", e);
        } finally {
            getSessionStore().hideBlockingProgress();
        }
    }

    /**
     * The detector sees every touch before the children do. Its return value is ignored, so normal
     * dispatch always continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds the swipe detector so horizontal flings switch tabs.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lock results are handled first, then the all-files-access result, which acts only on request
     * code 201.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(TAG, "onActivityResult");
        handleResult(resultCode, data, requestCode);
        handleFilesAccessResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The billing client and KeyValueStore are set up here, before onPostCreate can start
     * loadFolders, which reads the pin list through KeyValueStore.getInstance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.appLaunched = true;
        billingClient = new BillingClientWrapper(getApplicationContext(), billingListener);
        KeyValueStore.init(this);
    }

    /**
     * Keeps the filter item so that notifyUI_mediaFilter_changed can swap its icon later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        sortItem = menu.findItem(R.id.media_filter);
        sortItem.setIcon(UiUtil.getMediaTypeIcon(appPrefs2.getMediaFilterOption().get()));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses a permission dialog that is still showing, unbinds the licence service, destroys
     * the banner and disconnects billing before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            permissionDialog.dismiss();
        }
        unbindLicenseService();
        AdUtil.destroyAdView(this);
        disconnectBillingAsync();
        super.onDestroy();
    }

    /**
     * Work starts only once storage access is in place. On Android 11 and later that means being
     * the external storage manager. On other supported versions, the WRITE_EXTERNAL_STORAGE check
     * uses 0, which is PERMISSION_GRANTED. Anything older counts as granted. The stored grant flag
     * follows the outcome. The remote upgrade and package checks run in every case.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        AppLog.info(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
        postCreated = true;
        bindLicCheckService();
        if (SystemUtil.isAndroid11OrLater()) {
            if (!Environment.isExternalStorageManager()) {
                AppLog.info(TAG, "is sdk sup file access & not st mgr. Request permission");
                appPrefs2.getWritePermissionGranted().put(Boolean.FALSE);
                askForPermissions();
            } else {
                AppLog.info(TAG, "The permission is granted, we can perform the action.");
                appPrefs2.getWritePermissionGranted().put(Boolean.TRUE);
                startWork();
            }
        } else if (SystemUtil.isSupported()) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                AppLog.info(TAG, "We will need to request the permission");
                appPrefs2.getWritePermissionGranted().put(Boolean.FALSE);
                askForPermissions();
            } else {
                AppLog.info(TAG, "The permission is granted, we can perform the action.");
                appPrefs2.getWritePermissionGranted().put(Boolean.TRUE);
                startWork();
            }
        } else {
            appPrefs2.getWritePermissionGranted().put(Boolean.TRUE);
            startWork();
        }
        checkRequireUpgrade();
        checkCurrentAppPkg();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // lockedOnResume is kept by the base class; when it is set, the lock and change checks are
        // skipped for this resume.
        if (!lockedOnResume) {
            afterResume();
        }
    }

    /**
     * Debug items appear only in debug builds, the licence item only while unlicensed outside the
     * restricted flavour, and settings only outside fake mode. The other-tools item is always
     * hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppLog.info(TAG, "onPrepareOptionsMenu");
        menu.findItem(R.id.test).setVisible(AppLog.DEBUG);
        menu.findItem(R.id.test2).setVisible(AppLog.DEBUG);
        menu.findItem(R.id.test_debug).setVisible(AppLog.DEBUG);
        menu.findItem(R.id.license).setVisible(!LicenseManager.hasLicense(this) && !BuildFlavor.isRestricted());
        menu.findItem(R.id.settings).setVisible(!fakeModeActive);
        menu.findItem(R.id.other_tools).setVisible(false);
        return true;
    }

    /**
     * On Android 11 and later, manager access granted through settings is handled like the
     * activity result. Otherwise a first grant result of 0, which is PERMISSION_GRANTED, starts
     * the work. Every other outcome for code 201 closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.info(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == 201) {
            if (SystemUtil.isAndroid11OrLater() && Environment.isExternalStorageManager()) {
                handleFilesAccessResult(requestCode);
                return;
            }
            if (SystemUtil.isSupported() && grantResults != null && grantResults.length > 0 && grantResults[0] == 0) {
                AppLog.info(TAG, "Permission was granted!");
                appPrefs2.getWritePermissionGranted().put(Boolean.TRUE);
                startWork();
                return;
            }
            onPermissionDenied();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        AppLog.info(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected boolean isRootActivity() {
        return true;
    }

    /**
     * Renames through HM.renameHiddenFolder and reloads. An IOException shows a generic failure
     * toast and leaves the list as it was.
     */
    void renameFolder(Folder folder, String newName) {
        AppLog.info(TAG, "rename folder :" + folder + " to: " + newName);
        try {
            HM.renameHiddenFolder(folder, newName);
            reloadFolders();
            showToastSuccess(getString(R.string.done));
        } catch (IOException e) {
            AppLog.error(TAG, "rename folder failed.", e);
            showToastError(getString(R.string.operation_failed));
        }
    }

    /**
     * Creates the list on first use, adds or removes the position as an Integer, then updates the
     * action mode title, which ends the mode when the selection becomes empty.
     */
    public void setSelected(int position, boolean selected) {
        if (selectedPositions == null) {
            selectedPositions = new ArrayList();
        }
        if (selected) {
            selectedPositions.add(Integer.valueOf(position));
        } else {
            selectedPositions.remove(new Integer(position));
        }
        updateActionModeTitle();
    }

    public void setLoggedIn(boolean loggedIn) {
        AppLog.debug(TAG, "setLoggedIn: " + loggedIn);
        this.loggedIn = loggedIn;
    }

    protected void hideBannerAds() {
        AppLog.info(TAG, "hideBannerAds: ");
        AdUtil.destroyAdView(this);
    }

    protected void setStatusBarColor(int color) {
        View view = findViewById(R.id.statusBar_space);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Hides the folders while keeping the device awake. On success they are removed from the
     * visible list. The unread badge is updated only when no exception was thrown. The finally
     * block always reports the result and logs an analytics event with the number of folders, even
     * after a failure.
     */
    void hideFolders(ArrayList list) {
        AppLog.info(TAG, "hideFolders #" + list.size());
        String error = null;
        KeepAwake keepAwake = KeepAwake.acquire(this);
        try {
            int filterOption = appPrefs2.getMediaFilterOption().get();
            // As in unhideFolders, filters other than 0 and 1 skip the work and report success.
            if (filterOption == 0 || filterOption == 1) {
                EventBus.getDefault().post(new Label(getString(R.string.pls_wait)));
                error = HM.getInstance(this).hideFolders(this, list);
            }
            keepAwake.release();
            if (error == null) {
                AppLog.info(TAG, "hide folders success");
                removeFolders(list);
            }
            notifyUI_actionbar_unreadcount_changed();
        } catch (IllegalStateException e) {
            AppLog.error(TAG, "must be can't create .pg folder", e);
            error = getString(R.string.sdcard_is_readonly);
        } finally {
            if (error != null) {
                RemoteLog.flush();
            }
            // A no-op when the try block already released it.
            keepAwake.release();
            EventBus.getDefault().post(new OpEndEvent());
            showHideCompleteDialog(error, list.size());
            notifyUI_contentStatusChanged();
            Bundle bundle = new Bundle();
            bundle.putString("item_category", mediaType == 0 ? Cons.imageKey : Cons.videoKey);
            bundle.putInt("quantity", list.size());
            getFirebaseAnalytics().logEvent(Cons.hideFolderKey, bundle);
        }
    }

    protected void resetStatusBarColor() {
        setStatusBarColor(getPrimaryColor());
    }

    /**
     * Hides the tabs and forces the visible list, so the hidden folders cannot be reached in this
     * mode.
     */
    void enterFakeMode() {
        tabLayout.setVisibility(View.GONE);
        showingVisible = true;
        reloadFolders();
    }

    protected void hideTumblrProgress() {
        tumblrProgressView.setVisibility(View.GONE);
    }

    /**
     * The listener sets the spacer's height to the top status-bar inset. It returns the insets
     * without consuming them, so other views still receive them.
     */
    protected void initStatusBarSpace() {
        View space = statusBarSpace;
        if (space != null) {
            // size the spacer to the status bar inset
            ViewCompat.setOnApplyWindowInsetsListener(space, (view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                view.getLayoutParams().height = insets.top;
                return windowInsets;
            });
            statusBarSpace.setBackgroundColor(getPrimaryColor());
        }
        setupWindowInsets();
    }

    /**
     * Confirming tries to launch another app's main screen by its component name. If that launch
     * fails, the error is only logged.
     */
    void showPicasaSyncAlert() {
        AppLog.info(TAG, "showAlertToSyncPicasa");
        AlertUtil.showConfirm(this, R.drawable.ic_about, getString(R.string.no_picasa_album_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.setComponent(ComponentName.unflattenFromString("org.example.colorfullife/com.elrerex.pictool.ui.Main_"));
                            intent.addCategory("android.intent.category.LAUNCHER");
                            startActivity(intent);
                        } catch (Throwable e) {
                            AppLog.logException(TAG, e);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    public void showSuccess(String message) {
        showToastSuccess(message);
    }

    // switches tabs on horizontal swipes
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        DisplayMetrics metrics;
        private int minSwipeDistance;
        private int maxOffPath;
        private int minVelocity;

        /**
         * The thresholds are density-independent values scaled from the 160 dpi baseline and
         * rounded by adding 0.5. At 480 dpi, the minimum distance is 360 px, the largest vertical
         * drift 750 px and the minimum velocity 600 px/s.
         */
        public SwipeGestureListener() {
            metrics = getResources().getDisplayMetrics();
            int densityDpi = metrics.densityDpi;
            minSwipeDistance = (int) (densityDpi * 120.0F / 160.0F + 0.5);
            maxOffPath = (int) (densityDpi * 250.0F / 160.0F + 0.5);
            minVelocity = (int) (densityDpi * 200.0F / 160.0F + 0.5);
        }

        /**
         * Selecting a tab triggers the tab listener, which switches the list and reloads; nothing
         * happens when that tab is already showing.
         */
        private void selectVisibleTab() {
            if (!showingVisible) {
                tabLayout.getTabAt(0).select();
            }
        }

        private void selectInvisibleTab() {
            if (showingVisible && !fakeModeActive) {
                tabLayout.getTabAt(1).select();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only if its vertical drift stays within maxOffPath. A right-to-left
            // swipe opens the hidden tab and a left-to-right swipe opens the visible tab. It
            // returns false so the fling is not consumed.
            if (e1 != null && e2 != null && !(Math.abs(e1.getY() - e2.getY()) > maxOffPath)) {
                if (e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
                    selectInvisibleTab();
                } else if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
                    selectVisibleTab();
                }
            }
            return false;
        }
    }

    /**
     * Action-mode menu for the selected folders. Creating the mode sets inActionMode, which
     * onItemClick reads to toggle selection, and destroying it clears the flag and restores the
     * status bar.
     */
    private final class ActionModeCallback implements ActionMode.Callback {
        /**
         * Removes Internet, favourites, shuffle and starred tiles in place, walking backwards so
         * the removals do not shift unvisited items, and returns the same list.
         */
        private ArrayList removeSpecialFolders(ArrayList list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Folder folder = (Folder) list.get(i);
                if (folder.isInternet() || folder.isFavFolder() || folder.isShuffleFolder()
                        || folder.isStarredFlicksFolder()) {
                    list.remove(i);
                }
            }
            return list;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            inActionMode = false;
            resetStatusBarColor();
            notifyUI_contentDataChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.folder_list_action_mode_menu, menu);
            inActionMode = true;
            setStatusBarColor(ColorUtil.getColorValue(FolderListActivity.this, R.color.panel_medium));
            onPrepareActionMode(mode, menu);
            return true;
        }

        /**
         * Hide is offered only on the visible tab outside fake mode. Unhide and pin are offered
         * only on the hidden tab. Rename additionally needs media type other than 2 and a flavour
         * that is not restricted.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            AppLog.debug(TAG, "onPrepareActionMode");
            menu.findItem(R.id.menu_hide).setVisible(showingVisible && !fakeModeActive);
            menu.findItem(R.id.menu_unhide).setVisible(!showingVisible);
            menu.findItem(R.id.menu_pin_top).setVisible(!showingVisible);
            MenuItem renameItem = menu.findItem(R.id.menu_rename);
            renameItem.setVisible(!showingVisible && mediaType != 2 && !BuildFlavor.isRestricted());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The selection is read once per click. The dialogs opened below keep this list, so
            // finishing the mode at the end does not change what they act on.
            ArrayList list = getSelectedFolders();
            int itemId = item.getItemId();
            if (itemId == R.id.menu_hide) {
                AppLog.info(TAG, "menu_hide clicked");
                showConfirmHideDialog(removeSpecialFolders(list));
            } else if (itemId == R.id.menu_unhide) {
                AppLog.info(TAG, "menu_unhide clicked");
                boolean hasPgTagged;
                // Before Android 11, when the feature is on but advanced hiding is off, a
                // selection containing pg-tagged files must enable advanced hiding before any
                // unhide.
                if (!SystemUtil.isAndroid11OrLater() && SystemUtil.isFeatureEnabled() && !isAdvHidingEnabled()) {
                    hasPgTagged = hasPgTaggedFiles(getSelectedFolders());
                } else {
                    hasPgTagged = false;
                }
                if (!hasPgTagged) {
                    showConfirmUnhideDialog(removeSpecialFolders(list));
                } else {
                    showRequireAdvHidingDialog();
                }
            } else if (itemId == R.id.menu_rename) {
                AppLog.info(TAG, "menu_rename clicked.");
                onRenameSelected(removeSpecialFolders(list));
            } else if (itemId == R.id.menu_delete) {
                AppLog.info(TAG, "menu_delete clicked");
            } else if (itemId == R.id.menu_pin_top) {
                AppLog.info(TAG, "menu_pin_top");
                togglePinFolders(getSelectedFolders());
            }
            // Every menu item ends the action mode after its action starts.
            mode.finish();
            return true;
        }
    }
}

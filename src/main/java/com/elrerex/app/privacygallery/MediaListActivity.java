/*
 * Shows one folder's media in a paged RecyclerView under a collapsing app bar, and lets the user
 * select items in an action mode to hide, unhide, delete, move, share, rate, set a cover or search
 * by image. A folder's items come from one of three places: the device media store when the folder
 * is visible, the app's hidden storage when it is not, or the rating records for the favourites
 * folder. configureVariables and configureViews set up state and views in that order.
 * setupRecyclerView fixes the layout manager and pageSize, then loadMediaFiles fills mediaFiles,
 * and the scroll listener keeps calling loadNextPage until reachedEnd is set. Selections are kept
 * as positions in selectedPositions and turned back into MediaFile objects by getSelectedFiles.
 * Most operations end by setting a prefs change flag and then either reloading from the start or
 * removing items in place, while EventBus events drive the blocking progress overlay during hide
 * and unhide.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.InterstitialAdHelper;
import app.bean.AvailabilityChecks;
import app.bean.FolderCoverStore;
import app.bean.TipManager;
import app.bean.TransitionAnimations;
import app.core.AppPrefs;
import app.core.Label;
import app.core.OpEndEvent;
import app.core.Caption;
import app.dao.ConfigureDao;
import app.dao.ImageStoreDAO;
import app.dao.MediaDao;
import app.dao.MediaStoreDAO;
import app.dao.VideoStoreDAO;
import app.databinding.HeaderContentBinding;
import app.db.FileMeta;
import app.dialog.DialogUtil;
import app.dialog.FileSizeUtil;
import app.dialog.IconUtils;
import app.dialog.MaterialDialogUtil;
import app.dialog.MinDurationTimer;
import app.dialog.NaturalOrderComparator;
import app.dialog.SpanBuilder;
import app.dialog.SystemUtil;
import app.dialog.TimeLocker;
import app.dialog.Triple;
import app.dialog.ViewUtil;
import app.util.DirectoryDeleter;
import app.license.LicenseManager;
import app.log.AppLog;
import app.log.CrashHandler;
import app.log.CrashReporter;
import app.rating.RatingHelper;
import app.server.BaseFileServer;
import app.server.FileServer;
import viewmodel.ThemeViewModel;
import app.bean.TransitionAnimations.TransitionListenerAdapter;
import app.ui.AdUtil;
import app.ui.CollectionUtil;
import app.ui.DateUtil;
import app.ui.FolderNameUtil;
import app.ui.SafUtil;
import app.ui.StatsUtil;
import app.ui.ThrottleUtil;
import app.ui.ThumbLayout;
import app.ui.UiUtil;
import dialog.StyledDialogBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.imgsearch.SimilarImagesActivity;
import com.elrerex.app.privacygallery.model.Configure;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.tool.util.IOUtil;
import com.elrerex.tool.widget.ForegroundImageView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Abstract base for the folder screen: it listens to app bar offsets to cross-fade the two title
 * views, and receives item clicks and long clicks from MediaRecyclerAdapter.
 */
public abstract class MediaListActivity extends GalleryActivity implements AppBarLayout.OnOffsetChangedListener,
    MediaRecyclerAdapter.ItemClickListener {
    private static final String TAG = "MediaListActivity";
    /**
     * Static so the cover bitmap can pass from startWithSharedTransition to the new activity
     * without going through the Intent; loadCoverImage uses it once and then sets it to null so it
     * is not held afterwards.
     */
    public static Bitmap transitionBitmap;
    /**
     * True from ActionModeCallback.onCreateActionMode until onDestroyActionMode; while true,
     * onItemClick toggles an item's selection instead of opening it.
     */
    public boolean selectionMode;
    /**
     * Pixel width of one column, recomputed by setupLayoutManager each time the layout style
     * changes.
     */
    public int columnWidth = 0;
    Folder folder = null;
    AppPrefs prefs;
    ConnectivityManager connectivityManager;
    RatingHelper hideEventTracker;
    /**
     * Holds Integer positions into mediaFiles, not the files themselves; it is created lazily by
     * setItemSelected or selectAll and resolved through getSelectedFiles, which drops positions
     * that are out of range.
     */
    protected ArrayList selectedPositions;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    View loadingView;
    View emptyView;
    View bottomBarView;
    Toolbar toolbar;

    TextView collapsedTitleView;
    TextView expandedTitleView;
    ImageView coverImageView;
    View coverOverlayView;

    boolean enterAnim;

    /**
     * One-based page counter: loadNextPage computes the start offset from it, and loadMediaFiles
     * increments it after every load, including the first one.
     */
    int pageIndex;
    /**
     * Set when a load returns fewer items than were asked for; the scroll listener stops paging
     * while it is true.
     */
    boolean reachedEnd = false;
    /**
     * The 2 dp gap between thumbnails, converted to pixels; the RecyclerView gets half of it as
     * padding on every side.
     */
    protected int gridSpacing;
    /**
     * Minimum column width passed to ThumbLayout when the span count is chosen; the staggered
     * layout uses 1.5 times this value.
     */
    int minColumnWidth;
    int itemWidthHint;
    int cachedSpanCount;
    /**
     * Number of items per load request: 99999 for hidden folders, so they load in one page,
     * otherwise spanCount * 20.
     */
    int pageSize;
    int appBarHeight;
    InterstitialAdHelper analytics;
    /**
     * Backing list shared by the adapter, the viewer launch and the browser server; always read
     * through getMediaFiles, which creates it on first use.
     */
    ArrayList mediaFiles = null;
    private AlertDialog hideDialog;
    private AlertDialog moveDialog;
    private ActionMode actionMode;
    /**
     * Folders offered by the move dialog. loadFoldersForDialog fills it, and FolderListAdapter
     * reads it on every call through getFolderChoices.
     */
    private ArrayList dialogFolders;
    private MediaRecyclerAdapter mediaAdapter;
    /**
     * True while loadMediaFiles runs; it blocks scroll-triggered loads and makes
     * showLoadingOrEmptyState show the loading view.
     */
    private boolean loading = false;
    /**
     * True when the current load starts past offset 0, so the list stays visible instead of being
     * replaced by the loading view.
     */
    private boolean isAppending = false;
    private int loadedCount;
    private FileServer server = null;
    /**
     * Set by configureVariables when a weekly prompt time was recorded and more than seven days
     * have passed since then.
     */
    private boolean weeklyPromptDue = false;
    /**
     * Span count from the last setupLayoutManager call; the scroll listener uses it for its
     * prefetch threshold and to check the staggered position array, and it also sizes the item
     * view cache.
     */
    private int spanCachedCount = 0;

    /**
     * True only when the folder is on a micro SD card and adv hiding is enabled; deleteFiles then
     * goes through SafUtil, and the Delete action stays visible for media-store folders.
     */
    private boolean microSdWritable = false;
    private AlertDialog styleDialog;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Records which title is showing, so updateTitleFade runs its animations only when the
     * collapse fraction crosses 0.3, not on every offset change.
     */
    private boolean titleFaded = false;
    /**
     * Set once the recommend-adv-hiding dialog is declined, so onHideConfirmed does not recommend
     * it again while this activity lives.
     */
    private boolean advHidingDenied = false;
    private FolderListAdapter folderAdapter;
    /**
     * Latest folder event received while the activity was started; showHideResult handles it after
     * the next hide finishes and then clears it.
     */
    private HM.FolderEvent pendingMessageEvent;
    private int themeColor;

    private int highlightColor;
    /**
     * UI elements.
     */
    View[] stateViews;
    /**
     * Remembers the state view last chosen by showLoadingOrEmptyState, so the end of the enter
     * transition can show it again.
     */
    private View currentStateView = null;

    /**
     * EventBus calls this on the main thread for folder events; it only stores the event, and the
     * work waits until showHideResult.
     */
    public void onEventMainThread(HM.FolderEvent folderEvent) {
        AppLog.info(TAG, "onEventMainThread type:" + folderEvent.type + ", path:" + folderEvent.folderPath);
        if (isStarted()) {
            pendingMessageEvent = folderEvent;
        }
    }

    /**
     * Start of a hide or unhide operation: the overlay shows the ghost icon when the folder is
     * visible (hiding) and the eye icon when it is hidden (unhiding), tinted with the theme
     * colour.
     */
    public void onEventMainThread(Label startEvent) {
        AppLog.info(TAG, "onEventMainThread OpStartEvent");
        getSessionStore().showProgressWithColor(folder.visible ? R.drawable.ic_ghost_m : R.drawable.ic_eye_m, themeColor);
    }

    /**
     * Progress update during an operation; the overlay text is the localized Hide or Unhide word
     * followed by the quoted item text from the event.
     */
    public void onEventMainThread(Caption workingEvent) {
        AppLog.info(TAG, "onEventMainThread OpWorkingEvent " + workingEvent.text);
        getSessionStore().showProgressColored(folder.visible ? R.drawable.ic_ghost_m : R.drawable.ic_eye_m,
            getString(folder.visible ? R.string.hide : R.string.unhide) + " \"" + workingEvent.text + "\"",
            themeColor);
    }

    /**
     * Closes the blocking overlay opened by the start event; hideSelectedPhotos and unhideFiles
     * post this from their finally blocks, so it arrives even when they fail.
     */
    public void onEventMainThread(OpEndEvent endEvent) {
        AppLog.info(TAG, "onEventMainThread OpEndEvent");
        getSessionStore().hideBlockingProgress();
    }

    /**
     * Binds the lock-screen view model into the header; the favourites folder gets lockType 1
     * instead of the helper's default.
     */
    void applyFolderConfig(HeaderContentBinding b) {
        ThemeViewModel viewModel = createLockScreenHelper();
        if (folder.isFavFolder()) {
            viewModel.lockType = 1;
        }
        b.setViewModel(viewModel);
    }

    /**
     * Hidden files carrying the pg tag have to be copied to a plain name before another app can
     * read them, so a single tagged file sends the whole selection down the copy path. Above 50
     * MiB (52,428,800 bytes) the user must confirm first: a 60 MB hidden video opens
     * confirmCopyBeforeShare, while 10 MB is copied at once without a progress overlay unless more
     * than 30 files are selected.
     */
    protected void shareSelectedFiles(ArrayList selectedFiles, boolean includeReadme) {
        if (selectedFiles == null) {
            return;
        }
        if (selectedFiles.size() == 0) {
            return;
        }
        // Stops at the first tagged file; copyFilesForShare later copies only the tagged ones and
        // passes the others through unchanged.
        boolean requiredCopy = false;
        for (int i = 0, size = selectedFiles.size(); i < size; i++) {
            final MediaFile mediaFile = (MediaFile) selectedFiles.get(i);
            if (mediaFile.isEndWithPgTag()) {
                requiredCopy = true;
                break;
            }
        }
        if (requiredCopy) {
            AppLog.info(TAG, "shareFiles: require copy first.");
            // Adds up the on-disk size of every selected file, tagged or not, because the
            // threshold is measured against the whole share.
            long fileSize = totalFileSize(selectedFiles);
            AppLog.info(TAG, "shareFiles: file size: " + fileSize);
            if (fileSize > 1024 * 1024 * 50) {
                confirmCopyBeforeShare(selectedFiles, fileSize, includeReadme);
            } else {
                copyFilesForShare(selectedFiles, false,
                    includeReadme);
            }
        } else {
            if (selectedFiles.size() > 0) {
                shareViaIntent(selectedFiles, includeReadme);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_list_menu, menu);

        // Each Triple holds a menu item id, the icon to draw and -1, which are handed to
        // tintMenuIcons together.
        List tintList = new ArrayList<>();
        tintList.add(new Triple(R.id.buckedit, CommunityMaterial.Icon.cmd_checkbox_marked_circle_outline, -1));
        tintList.add(new Triple(R.id.style, CommunityMaterial.Icon3.cmd_view_dashboard_outline, -1));
        tintMenuIcons(menu, tintList);

        return true;
    }

    /**
     * Sends all files in one ACTION_SEND_MULTIPLE intent, granting read access to the content
     * URIs. The MIME type comes from the first file only; if it is empty it falls back to
     * image/jpg or video/mp4 according to the folder type.
     */
    void shareViaIntent(ArrayList selectedFiles, boolean includeReadme) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String mimeType = ((MediaFile) selectedFiles.get(0)).mimeType;
        if (TextUtils.isEmpty(mimeType)) {
            if (folder.isImgType()) {
                mimeType = "image/jpg";
            } else {
                mimeType = "video/mp4";
            }
        }
        intent.setType(mimeType);
        ArrayList uris = new ArrayList<>();
        for (MediaFile mediaFile : (ArrayList<MediaFile>) selectedFiles) {
            AppLog.info(TAG, "shareViaIntent: share " + mediaFile.filePath);
            // Each path becomes a FileProvider content URI; the authority string has to match a
            // provider declared for the app, or getUriForFile throws.
            uris.add(FileProvider.getUriForFile(this, "com.elrerex.app.privacygallery.provider",
                new File(mediaFile.filePath)));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (includeReadme) {
            // hand the files over to the scanner app directly
            intent.setClassName("com.elrerex.app.scan", "com.elrerex.app.scan.MainActivity_");
        }
        try {
            // Started for a result with request code 102; any failure to launch is caught, logged
            // and shown to the user as an error toast.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), 102);
        } catch (Throwable e) {
            AppLog.error(TAG, "shareViaIntent: share failed.", e);
            showToastError(e.getMessage());
        }
    }

    /**
     * Empties and recreates the share folder on every call, so it holds only this selection. Each
     * tagged file is copied there under its name with the hide tag stripped, and the MediaFile's
     * filePath is then changed in place to point at the copy.
     */
    protected void copyFilesForShare(ArrayList selectedFiles, boolean copyOnly, boolean includeReadme) {
        final File shareFolder = HM.getShareFolder();
        try {
            DirectoryDeleter.delete(shareFolder);
            IOUtil.mkdirsOrThrow(shareFolder);
            // The overlay is shown only for more than 30 files or after the user confirmed a large
            // copy; smaller copies run without it.
            if (selectedFiles.size() > 30 || copyOnly) {
                getSessionStore().showProgressIcon(IconUtils.getIcon(this, MaterialDesignIconic.Icon.gmi_share));
            }
            // Walks backwards so that remove(i) for a failed copy does not shift entries that have
            // not been visited yet.
            for (int i = selectedFiles.size() - 1; i > -1; i--) {
                MediaFile mediaFile = (MediaFile) selectedFiles.get(i);
                if (!mediaFile.isEndWithPgTag()) {
                    continue;
                }
                final File oriFile = new File(mediaFile.filePath);
                final String outFileName = HM.stripHideTag(oriFile.getName());
                final File outFile = new File(shareFolder, outFileName);
                // When both files have equal lengths the copy is taken to exist already and is
                // skipped; a copy that throws is only logged, and the isFile check below then
                // decides the outcome.
                if (oriFile.length() == outFile.length()) {
                    AppLog.info(TAG, "shareFiles: same file, skip copy. " + outFile.getAbsolutePath());
                } else {
                    if (outFile.isFile()) {
                        //noinspection ResultOfMethodCallIgnored
                        outFile.delete();
                    }
                    try {
                        DirectoryDeleter.copyFile(oriFile, outFile);
                    } catch (IOException e) {
                        AppLog.error(TAG, "shareFiles: copy file failed.", e);
                    }
                }
                if (outFile.isFile()) {
                    mediaFile.filePath = outFile.getAbsolutePath();
                    prefs.getLastTimeShareWithCopy().put(System.currentTimeMillis());
                    AppLog.info(TAG, "shareFiles: copied succeed. "
                        + oriFile.getAbsolutePath() + " -> " + outFile.getAbsolutePath());
                } else {
                    // A file that still has no copy is dropped from the selection, so the share
                    // goes ahead with the files that succeeded.
                    selectedFiles.remove(i);
                    AppLog.info(TAG, "shareFiles: copy failed. "
                        + oriFile.getAbsolutePath() + " -> " + outFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "shareFiles: init failed.", e);
            showToastError(getString(R.string.operation_failed) + " " + e.getMessage());
            return;
        } finally {
            getSessionStore().hideBlockingProgress();
        }
        // Nothing is shared if every copy failed.
        if (selectedFiles.size() > 0) {
            shareViaIntent(selectedFiles, includeReadme);
        }
    }

    /**
     * Copies files into the public Pictures directory under their untagged names, then passes all
     * copies to HM.scanFiles in one call. An IOException stops the loop, and the files copied
     * before it are left in place without being scanned.
     */
    protected void copyToPictureFolder(List filePaths, boolean useHardcodeExt) {
        AppLog.info(TAG, "copyToPictureFolder: #" + filePaths.size() + ", useHardcodeExt:" + useHardcodeExt);
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Checks the stored write-permission flag before touching storage and stops with a
        // read-only error toast when it is false.
        if (!prefs.getWritePermissionGranted().get()) {
            showToastError(getString(R.string.sdcard_is_readonly));
            return;
        }
        try {
            getSessionStore().showProgressIcon(IconUtils.getIcon(this, MaterialDesignIconic.Icon.gmi_copy));
            IOUtil.ensureDirectory(picturesDir);
            List copiedFiles = new ArrayList<>();
            String ext = "";
            // With useHardcodeExt the destination becomes name + ext, for example "abc" in an
            // image folder is written as "abc.jpg"; a folder that is neither image nor video adds
            // nothing.
            if (useHardcodeExt) {
                if (folder.isImgType()) {
                    ext = ".jpg";
                } else if (folder.isVidType()) {
                    ext = ".mp4";
                }
            }
            for (String filePath : (List<String>) filePaths) {
                File srcFile = new File(filePath);
                String origName = HM.stripHideTag(srcFile.getName());
                // IOUtil.findAvailableFile chooses the actual destination from the wanted file
                // name in Pictures.
                File destFile = IOUtil.findAvailableFile(useHardcodeExt ? new File(picturesDir, origName + ext)
                    : new File(picturesDir, origName));
                AppLog.info(TAG, "copyToPictureFolder: " + filePath + " -> " + picturesDir.getAbsolutePath());
                DirectoryDeleter.copyFile(srcFile, destFile);
                copiedFiles.add(destFile);
            }
            HM.getInstance(this).scanFiles(this, (File[]) copiedFiles.toArray(new File[0]), false);
            showToastSuccess(getString(R.string.success));
        } catch (IOException e) {
            AppLog.error(TAG, "copyToPictureFolder: copy failed:-> " + picturesDir.getAbsolutePath(), e);
            showToastError(getString(R.string.operation_failed) + " " + e.getMessage());
        } finally {
            getSessionStore().hideBlockingProgress();
        }
    }

    /**
     * Works only when the device is on Wi-Fi. It starts the file server on port 9999 and shows the
     * device's address and port, plus the steps to follow, in a dialog whose Stop button shuts the
     * server down again.
     */
    void onViewInBrowserClicked() {
        AppLog.info(TAG, "view in browser");
        if (connectivityManager != null && SystemUtil.isWifiConnected(connectivityManager)) {
            try {
                prepareBrowserServer();
                String link = "http://" + SystemUtil.getIpAddress() + ":9999";
                final SpanBuilder content = new SpanBuilder()
                    .appendSpans(link,
                        new UnderlineSpan(),
                        new StyleSpan(Typeface.BOLD),
                        new ForegroundColorSpan(Color.parseColor("#3F51B5")),
                        new RelativeSizeSpan(1.1f))
                    .append("\n")
                    .append(getString(R.string.view_in_browser_steps))
                ;

                StyledDialogBuilder builder = new StyledDialogBuilder(this)
                    .setTitleRes(R.string.view_in_browser)
                    .setMessage(content)
                    .setIcon(IconUtils.getIcon(this, CommunityMaterial.Icon3.cmd_monitor_cellphone))
                    .setPositiveTextRes(R.string.stop)
                    .setPositiveListener((dialog, which) -> onStopHttpdClicked(dialog, which))
                    .setShowDivider(true);
                // Unlicensed users get an extra License button, which stops the server and opens
                // the license page.
                if (!LicenseManager.hasLicense(this)) {
                    builder.setNegativeTextRes(R.string.license)
                        .setNegativeListener((di, i) -> onLicenseClicked(di, i));
                }
                builder.show();
            } catch (IOException e) {
                AppLog.error(TAG, "Start file server failed.", e);
                MaterialDialogUtil.INSTANCE.alertDialog(this, "Start file server failed: "
                    + e.getMessage()).show();
            }
        } else {
            AppLog.info(TAG, "No wifi connected");
            MaterialDialogUtil.INSTANCE.alertDialog(this, getString(R.string.no_wifi)).show();
        }
    }

    /**
     * Stops the server and, for users who may see ads, shows an interstitial tagged
     * "view_in_browser".
     */
    private void onStopHttpdClicked(DialogInterface dialog, int which) {
        AppLog.info(TAG, "clicked stop httpd");
        stopFileServer();
        if (AdUtil.isAdEligible(this)) {
            analytics.show("view_in_browser");
        }
    }

    /**
     * Stops any earlier server first so port 9999 is free, then serves every path currently in
     * mediaFiles. For hidden folders that is the whole folder, since they load in a single page.
     */
    private void prepareBrowserServer() throws IOException {
        stopFileServer();
        ArrayList filePaths = new ArrayList<>();
        for (MediaFile mediaFile : (ArrayList<MediaFile>) getMediaFiles()) {
            filePaths.add(mediaFile.filePath);
            AppLog.debug(TAG, "added browser image:" + mediaFile.filePath);
        }
        // The server is told whether a license exists, along with the folder name, the license
        // notice text, the file list and the bundled index.html asset.
        server = new FileServer(9999, HM.ensurePgFolder(), LicenseManager.hasLicense(this),
            folder.displayName, getString(R.string.view_in_browser_license), filePaths,
            SystemUtil.getAssetFile(this, "index.html"));
    }

    /**
     * Reads the field into a local before the null check; server is not cleared, so later calls
     * (onDestroy, license click) call stop on the same instance again.
     */
    private void stopFileServer() {
        AppLog.info(TAG, "stopFileSvc");
        BaseFileServer fileServer = server;
        if (fileServer != null) {
            fileServer.stop();
        }
    }

    protected void onMenuTest() {
        AppLog.info(TAG, "menu_test: ************");
        AppLog.info(TAG, "menu_test: ");
    }

    /**
     * Sort code 0 means default order. For a hidden folder getSortComparator turns 0 into date
     * descending, because hidden folders always go through the in-memory sort.
     */
    protected void onSortByDefault() {
        AppLog.info(TAG, "menu_sortByDefault: ");
        prefs.getFilesSortBy().put(0);
        reloadFromStart();
    }

    /**
     * Sort codes are ±1 date, ±2 name and ±3 size. Tapping the current criterion flips the sign,
     * while switching criterion starts at the negative code: a value of -1 followed by a date tap
     * becomes 1, and a value of 2 followed by a date tap becomes -1 (newest first).
     */
    protected void onSortByDate() {
        AppLog.info(TAG, "menu_sortByDate: ");
        int sortBy = prefs.getFilesSortBy().get();
        if (sortBy == 1 || sortBy == -1) {
            prefs.getFilesSortBy().put(sortBy * -1);
        } else {
            prefs.getFilesSortBy().put(-1);
        }
        reloadFromStart();
    }

    /**
     * The first tap gives -3, which SortByComparator orders largest first; a second tap gives 3,
     * smallest first.
     */
    protected void onSortBySize() {
        AppLog.info(TAG, "menu_sortBySize: ");
        int sortBy = prefs.getFilesSortBy().get();
        if (sortBy == 3 || sortBy == -3) {
            prefs.getFilesSortBy().put(sortBy * -1);
        } else {
            prefs.getFilesSortBy().put(-3);
        }
        reloadFromStart();
    }

    /**
     * The first tap gives -2, natural-order ascending by title; a second tap gives 2, descending.
     */
    protected void onSortByName() {
        AppLog.info(TAG, "menu_sortByName: ");
        int sortBy = prefs.getFilesSortBy().get();
        if (sortBy == 2 || sortBy == -2) {
            prefs.getFilesSortBy().put(sortBy * -1);
        } else {
            prefs.getFilesSortBy().put(-2);
        }
        reloadFromStart();
    }

    /**
     * Toggles whether rating outranks the chosen criterion; this alone is enough to make
     * loadMediaFiles sort a single-page folder.
     */
    protected void onSortByRatingFirst() {
        AppLog.info(TAG, "menu_sortByRatingFirst: ");
        boolean ratingFirst = prefs.getSortByRatingFirst().get();
        prefs.getSortByRatingFirst().put(!ratingFirst);
        reloadFromStart();
    }

    /**
     * Opens selection mode from the toolbar's edit action and records the tap under
     * "menu_medialist".
     */
    void onBucketEditClicked() {
        enterActionMode();
        StatsUtil.track(MediaListActivity.this, "menu_medialist", "buckedit", 0L);
    }

    /**
     * Style 0 is the grid and style 1 is the staggered layout. The current style gets the check
     * mark and highlight colour and no click listener, so only the other style can be chosen.
     */
    void showStyleDialog() {
        AppLog.info(TAG, "menu_style: clicked");
        ForegroundImageView[] styleImages = new ForegroundImageView[2];
        FrameLayout[] styleThumbWrappers = new FrameLayout[2];
        final View styleView = getLayoutInflater().inflate(R.layout.media_styles, null, false);
        styleThumbWrappers[0] = styleView.findViewById(R.id.v_style_wrapper_0);
        styleThumbWrappers[1] = styleView.findViewById(R.id.v_style_wrapper_1);
        styleImages[0] = styleView.findViewById(R.id.v_style_thumb_0);
        styleImages[1] = styleView.findViewById(R.id.v_style_thumb_1);
        // The loop bound of 2 matches the two wrapper and thumb ids inflated above.
        for (int i = 0; i < 2; i++) {
            if (prefs.getMediaLayoutType().get() == i) {
                styleThumbWrappers[i].setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.check_green, null));
                styleImages[i].setForeground(new ColorDrawable(highlightColor));
                styleThumbWrappers[i].setOnClickListener(null);
            } else {
                final int finalI = i;
                styleThumbWrappers[i].setOnClickListener(v -> onThemeChoice(finalI, v));
            }
        }
        // The dialog is kept in styleDialog so onThemeChoice can dismiss it once a style has been
        // applied.
        styleDialog = new StyledDialogBuilder(this).setColor(themeColor)
            .setCustomViewWithPadding(styleView, 8, 16, 8, 0)
            .setIcon(IconUtils.getIcon(this, CommunityMaterial.Icon3.cmd_view_dashboard_outline))
            .setPositiveTextRes(android.R.string.ok)
            .setShowDivider(true)
            .show().dialog;
    }

    /**
     * Lets content draw beneath the action bar; like any requestWindowFeature call, it has to run
     * before the content view is set.
     */
    void requestWindowFeatures() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    /**
     * Order matters: stateViews must exist before any load shows a state, and setupRecyclerView
     * must run before loadDataIfNeeded, because loading needs pageSize and appending needs
     * mediaAdapter.
     */
    void configureViews() {
        AppLog.info(TAG, "configureViews "
            + ((enterAnim) ? "mIsEnterAnimEnabled" : "")
        );
        stateViews = new View[]{recyclerView, loadingView, emptyView};
        setupWindowBars();

        loadCoverImage();
        initAppBarListener();
        initActionBar();
        checkEnterAnimation();
        setupRecyclerView();
        loadDataIfNeeded();
        loadDefaultBannerAds();
    }

    /**
     * Other screens set this flag when the list content changes; the adapter is refreshed without
     * reloading, and the flag is cleared first so the refresh happens once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (prefs.getChangeOfMediaListOccured().get()) {
            AppLog.debug(TAG, "onPostResume: changeOfMediaListOccured");
            prefs.getChangeOfMediaListOccured().put(false);
            notifyContentChanged();
        }
    }

    /**
     * The browser item is shown only for hidden image folders (mediaType 0) that are not the
     * favourites folder, the sort submenu only for hidden folders, and the test item only in debug
     * builds.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppLog.info(TAG, "onPrepareOptionsMenu");
        MenuItem viewInBrowserItem = menu.findItem(R.id.view_in_browser);
        viewInBrowserItem.setVisible(folder.mediaType == 0
            && !folder.visible && !folder.isFavFolder());
        MenuItem sortBy = menu.findItem(R.id.sort_by);
        sortBy.setVisible(!folder.visible);
        MenuItem sortByRatingFirst = menu.findItem(R.id.sort_by_rating_first);
        sortByRatingFirst.setChecked(prefs.getSortByRatingFirst().get());

        MenuItem testItem = menu.findItem(R.id.test);
        testItem.setVisible(AppLog.DEBUG);
        return true;
    }

    /**
     * Stops the file server before the activity is torn down, so port 9999 is released.
     */
    @Override
    protected void onDestroy() {
        stopFileServer();
        AdUtil.destroyAdView(this);
        super.onDestroy();
    }

    void onShareResult(int resultCode, Intent data) {
        AppLog.info(TAG, "sharing back");
    }

    /**
     * Must run before configureViews: it fixes the colours, the page counter and the micro SD flag
     * that the later setup reads.
     */
    void configureVariables() {
        AppLog.info(TAG, "configureVariables");

        getLockCallback().setTag("MediaListActivity");

        themeColor = getPrimaryColor();
        highlightColor = getTranslucentColor();
        loadedCount = 0;

        pageIndex = 1;

        // Seven days is 604,800,000 ms; a stored value of 0 means no prompt time was recorded, so
        // the flag stays false.
        if (prefs.getLastWeeklyPromptTime().get() > 0
            && (System.currentTimeMillis() - prefs.getLastWeeklyPromptTime().get()) > 7 * 24 * 60 * 60 * 1000L) {
            weeklyPromptDue = true;
        }
        microSdWritable = folder.isOnMicroSdcard(this) && isAdvHidingEnabled();
        AppLog.info(TAG, "configureVariables: mIsOnMicroSdcardAndWritable:" + microSdWritable);
    }

    @Override
    protected void onRecommendAdvHidingDeclined() {
        AppLog.info(TAG, "onDenyRecommendAdvHidingDialog: ");
        advHidingDenied = true;
    }

    void refreshActionBar() {
        pressBackKey();
    }

    /**
     * Starts over at offset 0: with pageSize 60 it loads 0..59, and pageIndex is set to 1 here and
     * becomes 2 inside loadMediaFiles.
     */
    void reloadFromStart() {
        int end = pageSize - 1;
        pageIndex = 1;
        getMediaFiles().clear();
        loadMediaFiles(0, end);
    }

    /**
     * Animates alpha from 0 to 1 over 200 ms after the given delay; the listener is cleared
     * because the view's property animator is reused, so a listener set on it earlier could fire
     * again.
     */
    private void fadeIn(View v, float moveDistance,
                        long startDelayMs,
                        Interpolator interpolator) {
        v.setAlpha(0f);
        v.animate()
            .alpha(1f)
            .setStartDelay(startDelayMs)
            .setDuration(200)
            .setInterpolator(interpolator)
            .setListener(null)
            .start();
    }

    /**
     * Runs on the calling thread. The list comes from the media store DAO for visible folders,
     * from the rating records for the favourites folder, and from HM's hidden-storage listing
     * otherwise. Hidden and favourite sources return the whole folder whatever start and end are,
     * which is why those folders use a page size of 99999.
     */
    private void loadMediaFiles(int start, int end) {
        AppLog.info(TAG, "loadMediaFiles");
        try {
            loading = true;
            // Any start past 0 is treated as an append, so the loading view does not cover items
            // that are already shown.
            isAppending = start > 0;
            showLoadingOrEmptyState();

            // Requested item count: start 60 and end 119 give 60, and a return of 45 items marks
            // the end below.
            int wantSize = end - start + 1;

            ArrayList fileList = null;
            if (folder.visible) {
                if (folder.isImgType()) {
                    fileList = MediaDao.getImages(this, start, end, folder.id);
                } else if (folder.isVidType()) {
                    fileList = MediaDao.getVideos(this, start, end, folder.id);
                }
            } else if (folder.id == 2) {
                // favourite folder: files come from the rating records
                List<FileMeta> fileMetaList
                    = getDatabase().fileMetaDao()
                    .getAllByMediaType(folder.mediaType);
                // Rating records whose file no longer exists are deleted from the database during
                // listing, so stale favourites disappear.
                List<File> allFiles = new ArrayList<>();
                for (int i = 0; i < fileMetaList.size(); i++) {
                    File potentialFile = new File(fileMetaList.get(i).filePath);
                    if (potentialFile.isFile() == false) {
                        getDatabase().fileMetaDao()
                            .delete(fileMetaList.get(i));
                    } else {
                        allFiles.add(potentialFile);
                    }
                }
                File[] srcFiles = allFiles.toArray(new File[0]);
                // The surviving files become MediaFile objects of the folder's type, and the
                // ratings are then copied onto them by matching paths.
                fileList = HM.filesToMediaFiles(srcFiles, folder.isImgType());
                applyRatings(fileList, fileMetaList);
            } else {
                // Lists the hidden folder's items and attaches ratings whose paths start with the
                // folder path; if the rating lookup fails, the items are still shown, without
                // ratings.
                fileList = HM.listInvisibleItems(this, folder, true);
                try {
                    List<FileMeta> metaList
                        = getDatabase().fileMetaDao()
                        .getByPathPrefix(folder.getFolderPath(), folder.mediaType);
                    applyRatings(fileList, metaList);
                } catch (Throwable t) {
                    AppLog.error(TAG, "loadMediaFiles: ", t);
                }
            }
            // Image dimensions are read up front; onItemClick needs valid width and height to
            // choose the shared-element transition, and a failed read keeps whatever wnh already
            // held.
            if (folder.isImgType()) {
                AppLog.info(TAG, "loadMediaFiles: read image file dimensions.");
                for (MediaFile mediaFile : (ArrayList<MediaFile>) fileList) {
                    if (!TextUtils.isEmpty(mediaFile.filePath)) {
                        int[] wnh = SystemUtil.readImageSize(mediaFile.filePath);
                        if (wnh != null) {
                            mediaFile.wnh = wnh;
                        }
                    }
                }
            }

            // 99999 is the page size used when the whole folder is loaded at once
            if (pageSize == 99999
                && (prefs.getFilesSortBy().get() != 0
                || !folder.visible
                || prefs.getSortByRatingFirst().get())) {
                AppLog.info(TAG, "loadMediaFiles: page size is INFINITE and not sort by DEFAULT.");
                // Sorting in memory happens only when the whole folder arrives in one page and the
                // order is not the default visible-folder order, so each page from the store keeps
                // the order the DAO returned.
                Collections.sort(fileList,
                    getSortComparator()
                );
            }
            AppLog.info(TAG, "loaded mediaFiles :" + CollectionUtil.listToString(fileList));
            // An empty page appends nothing; the state views are refreshed instead, which shows
            // the empty view when nothing was loaded before.
            if (fileList.size() > 0) {
                appendMediaItems(fileList);
            } else {
                showLoadingOrEmptyState();
            }
            pageIndex++;
            // With pageSize 99999 any realistic folder returns fewer items than requested, so a
            // hidden folder is marked as ended after its first load.
            if (wantSize > fileList.size()) {
                reachedEnd = true;
            } else {
                reachedEnd = false;
            }
        } catch (Throwable e) {
            CrashReporter.report("loadMediaFiles fail", e);
            AppLog.logThrowable(TAG, e);
        } finally {
            loading = false;
            isAppending = false;
            showLoadingOrEmptyState();
            showcaseIfFirstTimeVisit();
        }
    }

    /**
     * Builds the comparator from the stored sort code and the rating-first flag, mapping code 0 to
     * -1 (date descending) for hidden folders.
     */
    private Comparator getSortComparator() {
        int sortBy = prefs.getFilesSortBy().get();
        if (!folder.visible && sortBy == 0) {
            AppLog.debug(TAG, "getSortByComparator: sortBy -> date desc");
            sortBy = -1;
        }
        return new SortByComparator(sortBy, prefs.getSortByRatingFirst().get());
    }

    /**
     * The layout animation runs only when these items are the first in the list, that is when the
     * list size equals the number just added; later pages appear without it.
     */
    void appendMediaItems(ArrayList items) {
        AppLog.info(TAG, "appendMoreItems");
        getMediaFiles().addAll(items);
        mediaAdapter.notifyDataSetChanged();
        if (getMediaFiles().size() == items.size()) {
            recyclerView.startLayoutAnimation();
        }
        showLoadingOrEmptyState();
    }

    /**
     * While a page is being appended nothing changes, so the list stays on screen; otherwise it
     * chooses loading, empty or list and records the choice in currentStateView.
     */
    void showLoadingOrEmptyState() {
        AppLog.debug(TAG, "notifyUI_contentStatusChanged");

        if (loading) {
            if (!isAppending) {
                AppLog.debug(TAG, "notifyUI_statusChanged: show v_loading");
                UiUtil.setOnlyViewVisible(stateViews, loadingView);
                currentStateView = loadingView;
            }
        } else {
            if (getMediaFiles().isEmpty()) {
                AppLog.debug(TAG, "notifyUI_statusChanged: show no items");
                UiUtil.setOnlyViewVisible(stateViews, emptyView);
                currentStateView = emptyView;
            } else {
                AppLog.debug(TAG, "notifyUI_statusChanged: show recycler view");
                UiUtil.setOnlyViewVisible(stateViews, recyclerView);
                currentStateView = recyclerView;
            }
        }
    }

    /**
     * Called by setItemSelected after selectedPositions has changed. Selecting an unreadable file
     * shows the missing-file dialog and deselects it, which calls this method again with
     * isSelected false.
     */
    void onItemSelectionChanged(int pos, boolean isSelected) {
        if (!CollectionUtil.isIndexInRange(pos, getMediaFiles().size())) {
            AppLog.info(TAG, "onItemSelected: out of range:" + pos);
            return;
        }
        if (isSelected) {
            MediaFile mediaFile = (MediaFile) getMediaFiles().get(pos);
            try {
                if (isFileReadable(mediaFile) == false) {
                    showFileMissingDialog(mediaFile);
                    setItemSelected(pos, false);
                }
            } catch (Throwable t) {
                AppLog.logThrowable(TAG, t);
                CrashReporter.report("check file existing error.", t);
            }
        }
        if (selectedPositions.size() == 0) {
            actionMode.finish();
        }
        // The title shows the selected count over the folder's stored file count, for example
        // "3/120", not the number of loaded items.
        if (actionMode != null && selectedPositions != null) {
            actionMode.setTitle(selectedPositions.size()
                + "/"
                + folder.fileCount);
        }
        showcaseIfSelectedPhotos();
    }

    /**
     * Skipped for an empty list or when the toolbar's edit action has no view yet; TipManager
     * receives a fixed key naming this tip.
     */
    void showcaseIfFirstTimeVisit() {
        if (getMediaFiles().isEmpty()) {
            return;
        }
        AppLog.debug(TAG, "showcaseIfFirstTimeVisit");
        View targetItem = findViewById(R.id.buckedit);
        if (targetItem == null) {
            return;
        }
        TipManager.TipPreferences.showTip("showcaseIfFirstTimeVisit_media", this,
            TapTarget.forView(targetItem,
                getString(R.string.buck_edit_title),
                getString(R.string.buck_edit_msg, getString(R.string.buck_edit)))
                .drawShadow(true)
                .cancelable(true)
        );
    }

    /**
     * Only visible folders with at least one selected item qualify, because the Hide action it
     * points at exists only there.
     */
    void showcaseIfSelectedPhotos() {
        if (!folder.visible || getSelectedFiles().isEmpty()) {
            return;
        }
        AppLog.debug(TAG, "showcaseIfSelectedPhotos");
        final View targetItem = findViewById(R.id.menu_hide);
        if (targetItem == null) {
            return;
        }
        TipManager.TipPreferences.showTip("showcaseIfSelectedPhotos_media", this,
            TapTarget.forView(targetItem,
                getString(R.string.hide_selected_title),
                getString(R.string.hide_selected_msg,
                    getString(R.string.hide), getString(R.string.invisible)))
                .drawShadow(true)
                .cancelable(true)
        );
    }

    /**
     * Turns the page counter into an inclusive range: pageIndex 3 with pageSize 60 gives 120..179.
     */
    void loadNextPage() {
        int start = (pageIndex - 1) * pageSize;
        int end = start + pageSize - 1;
        loadMediaFiles(start, end);
    }

    void loadMore() {
        loadNextPage();
    }

    /**
     * Brings back the chrome hidden during the shared-element transition: the overlay and toolbar
     * fade in over 200 ms, and the bottom bar is faded in only when no load is running, otherwise
     * it is just made visible.
     */
    private void showUIElementsWithAnim() {
        AppLog.info(TAG, "showUIElementsWithAnim: ");
        PathInterpolator interpolator = TransitionAnimations.createDecelerateInterpolator();
        Interpolator fadeInterpolator = TransitionAnimations.createStandardInterpolator();
        coverOverlayView.setVisibility(View.VISIBLE);
        coverOverlayView.setAlpha(0f);
        coverOverlayView.animate().alpha(1f).setInterpolator(fadeInterpolator).setDuration(200).start();
        bottomBarView.setVisibility(View.VISIBLE);
        if (!loading) {
            fadeIn(bottomBarView, UiUtil.toPixels(10), 0, interpolator);
        }
        expandedTitleView.setVisibility(View.VISIBLE);
        fadeIn(expandedTitleView, UiUtil.toPixels(10), 0, interpolator);
        toolbar.setAlpha(0f);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().alpha(1f).setInterpolator(fadeInterpolator).setDuration(200).start();
    }

    /**
     * Installs the shared-element transitions only when an enter animation is pending. The 500 ms
     * enter transition morphs the cover's bounds and image matrix together.
     */
    @Override
    protected void onAfterCreate() {
        if (isEnterAnimPending()) {
            AppLog.info(TAG, "beforeOnCreate: setup enter/shareElement transition. "
                + getWindow().getSharedElementEnterTransition());
            TransitionSet enterTransition = new TransitionSet().setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(500)
                .setInterpolator(TransitionAnimations.createEmphasizedInterpolator())
                .addTransition(new ChangeImageTransform())
                .addTransition(new ChangeBounds())
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        AppLog.debug(TAG, "onTransitionEnd: ");
                        // Shows the state view chosen while the transition ran, then animates the
                        // hidden chrome back in.
                        UiUtil.setOnlyViewVisible(stateViews, currentStateView);
                        showUIElementsWithAnim();
                        AppLog.info(TAG, "onTransitionEnd: " + loadingView + ": " + loadingView.getVisibility());
                    }

                    @Override
                    public void onTransitionStart(Transition transition) {
                        AppLog.debug(TAG, "onTransitionStart: ");
                        // The bottom bar, overlay, toolbar and expanded title are gone while the
                        // cover moves and only reappear at the end of the transition.
                        Arrays.asList(new View[]{bottomBarView, coverOverlayView, toolbar, expandedTitleView})
                            .forEach(view -> view.setVisibility(View.GONE));
                    }
                });
            getWindow().setSharedElementEnterTransition(enterTransition);
            // The 300 ms return transition hides the same chrome as soon as it starts, so it is
            // not drawn over the shrinking cover.
            TransitionSet returnTransition = new TransitionSet().setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(300)
                .setInterpolator(TransitionAnimations.createEmphasizedInterpolator())
                .addTransition(new ChangeImageTransform())
                .addTransition(new ChangeBounds())
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                    }

                    @Override
                    public void onTransitionStart(Transition transition) {
                        Arrays.asList(new View[]{bottomBarView, coverOverlayView, toolbar, expandedTitleView})
                            .forEach(view -> view.setVisibility(View.GONE));
                    }
                });
            getWindow().setSharedElementReturnTransition(returnTransition);
        }
    }

    /**
     * Handles window insets by hand: the toolbar gets the status bar insets as margins, and the ad
     * wrapper is padded by the navigation bar insets only for unlicensed users.
     */
    protected void setupWindowBars() {
        AppLog.debug(TAG, "setupWindowBars_CollapsingToolbarLayout: ");
        View windowContent = findViewById(R.id.v_app_container_custom);
        if (windowContent != null) {
            AppLog.debug(TAG, "setupWindowBars_CollapsingToolbarLayout: setup WindowInsetsListener");
            ViewCompat.setOnApplyWindowInsetsListener(windowContent, (view, insets) -> {
                View v_toolbar = findViewById(R.id.v_toolbar);
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                AppLog.debug(TAG, "set statusBar inset: stateBars.top ->" + statusBarInsets.top);
                CollapsingToolbarLayout.LayoutParams toolbarLp = (CollapsingToolbarLayout.LayoutParams) v_toolbar.getLayoutParams();

                toolbarLp.setMargins(statusBarInsets.left,
                    statusBarInsets.top,
                    statusBarInsets.right,
                    statusBarInsets.bottom
                );
                View adViewWrapperView = findViewById(R.id.adview_wrapper);
                if (!LicenseManager.hasLicense(this) && adViewWrapperView != null) {
                    AppLog.debug(TAG, "set naviBar inset:");
                    Insets insets1 = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    adViewWrapperView.setPadding(
                        insets1.left,
                        insets1.top,
                        insets1.right,
                        insets1.bottom
                    );
                }
                // Returning CONSUMED stops the insets from being passed on to child views, which
                // would otherwise apply them a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }
        // Runs the base class's inset setup after the listener has been installed.
        setupWindowInsets();
    }

    /**
     * On an animated entry the bitmap handed over by the previous screen is used directly, and the
     * overlay stays hidden until the transition ends. Otherwise Glide loads the cover file,
     * blurred with radius 8, at immediate priority.
     */
    private void loadCoverImage() {
        if (isEnterAnimPending()
            && transitionBitmap != null
            && transitionBitmap.isRecycled() == false) {
            coverOverlayView.setVisibility(View.GONE);
            coverImageView.setImageBitmap(transitionBitmap);
            transitionBitmap = null;
        } else {
            Glide.with(this).load(new File(folder.coverFilePath))
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(8)).priority(Priority.IMMEDIATE))
                .into(coverImageView);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and negative while collapsing; an offset of -120
        // with a scroll range of 400 gives 0.3, which is enough to switch titles.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        updateTitleFade(percentage);
    }

    /**
     * The favourites folder shows no expanded title. The listener is removed before it is added so
     * a repeated configureViews call does not register it twice.
     */
    private void initAppBarListener() {
        expandedTitleView.setText(folder.isFavFolder() ? "" : folder.displayName);
        appBarLayout.removeOnOffsetChangedListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * Uses the custom title views instead of the action bar title; the collapsed title starts
     * invisible until updateTitleFade reveals it.
     */
    private void initActionBar() {
        AppLog.debug(TAG, "initUI_actionbar");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(
            IconUtils.getIcon(MediaListActivity.this, CommunityMaterial.Icon.cmd_arrow_left)
        );

        collapsedTitleView.setText(folder.isFavFolder() ? "" : folder.displayName);
        collapsedTitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * An enter animation is pending only when the launch asked for one, the activity is not being
     * recreated and the feature check passes.
     */
    private boolean isEnterAnimPending() {
        return enterAnim && !isRecreated() && SystemUtil.isFeatureEnabled();
    }

    private void checkEnterAnimation() {
        isEnterAnimPending();
    }

    /**
     * Skips the load when items are already present and either a load is running or loadingView is
     * not visible (isEmptyViewShown reports loadingView's visibility); otherwise it clears the
     * list and loads the first page.
     */
    void loadDataIfNeeded() {
        AppLog.info(TAG, "loadData: ");
        // With an empty list the load always happens, whatever the view state.
        if (!getMediaFiles().isEmpty()
            && (loading || !isEmptyViewShown())) {
            return;
        }
        int end = pageSize - 1;
        getMediaFiles().clear();
        loadMediaFiles(0, end);
    }

    /**
     * Only redraws the current items without reloading them, which is enough after ratings change,
     * items are removed in place or selection badges change.
     */
    void notifyContentChanged() {
        AppLog.info(TAG, "notifyUI_content_changed");
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the column count from the stored style: the grid asks ThumbLayout for a count based
     * on 3 and minColumnWidth, the staggered layout one based on 2 and 1.5 times that width, and
     * any other style keeps 2.
     */
    private void setupLayoutManager(RecyclerView recyclerView) {
        gridSpacing = UiUtil.dipToPixels(MediaListActivity.this, 2);

        int spanCount = 2;
        if (isGridLayout()) {
            spanCount = ThumbLayout.thumbLengthForScreen(3, minColumnWidth, MediaListActivity.this);
        } else if (isStaggeredLayout()) {
            spanCount = ThumbLayout.thumbLengthForScreen(2, minColumnWidth * 1.5f, MediaListActivity.this);
        }

        // Column width subtracts the gaps: a 1080 px wide screen with 3 columns and 6 px spacing
        // gives (1080 - 4 * 6) / 3 = 352. Visible folders then get a page size of 3 * 20 = 60.
        spanCachedCount = spanCount;
        columnWidth = ((int) UiUtil.getScreenSizePx(MediaListActivity.this)[0]
            - (spanCachedCount + 1) * gridSpacing) / spanCount;
        if (isGridLayout()) {
            layoutManager = new GridLayoutManager(MediaListActivity.this, spanCachedCount);
        } else {
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(gridSpacing / 2,
            gridSpacing / 2,
            gridSpacing / 2,
            gridSpacing / 2);
        // hidden folders are loaded in a single page
        pageSize = (folder.visible == false) ? 99999
            : spanCount * 20;

        AppLog.debug(TAG, "Num of column:" + spanCount
            + ", mColumnWidth:" + columnWidth + ", mGridSpace: " + gridSpacing + ", prefs.mediaLayoutType().get():"
            + String.valueOf(prefs.getMediaLayoutType().get())
            + ", mPageSize:" + pageSize);
    }

    /**
     * Called again whenever the style changes, so every call builds a new adapter and clears
     * earlier scroll listeners before adding one; the item view cache holds span² × 3 views, for
     * example 27 with 3 columns.
     */
    private void setupRecyclerView() {
        setupLayoutManager(recyclerView);

        mediaAdapter = new MediaRecyclerAdapter(MediaListActivity.this);
        mediaAdapter.setItemClickListener(MediaListActivity.this);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setItemViewCacheSize(spanCachedCount * spanCachedCount * 3);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);

                if (layoutManager == null) {
                    return;
                }
                if (isGridLayout()) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                    int numberOfItems = gridLayoutManager.getItemCount();
                    // The grid preloads two rows ahead: with 3 columns and 60 items, a last
                    // visible position of 54 satisfies 54 + 6 >= 60 and triggers the next page.
                    int threshold = spanCachedCount * 2;
                    if (loading == false
                        && reachedEnd == false
                        && lastVisibleItemPosition + threshold >= numberOfItems) {
                        AppLog.info(TAG, "onScrolled: load more items.");
                        loadNextPage();
                    }
                } else if (isStaggeredLayout()) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    int numberOfItems = staggeredGridLayoutManager.getItemCount();
                    int[] lastVisibleItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    // The staggered layout reports one last-visible position per column; when that
                    // array does not match the cached span count, paging is skipped for this
                    // scroll event.
                    if (lastVisibleItems == null
                        || spanCachedCount <= 0
                        || lastVisibleItems.length != spanCachedCount) {
                        AppLog.warn(TAG, "onScrolled: can't read last visible items. "
                            + spanCachedCount + ", " + lastVisibleItems);
                        return;
                    }
                    // Loads once the last visible position in any column is within 6 of the item
                    // count.
                    if (loading == false
                        && reachedEnd == false
                        && numberOfItems <= CollectionUtil.maxOf(lastVisibleItems) + 3 * 2) {
                        AppLog.info(TAG, "onScrolled: load more items.");
                        loadNextPage();
                    }
                }

            }
        });
    }

    private boolean isGridLayout() {
        return prefs.getMediaLayoutType().get() == 0;
    }

    private boolean isStaggeredLayout() {
        return prefs.getMediaLayoutType().get() == 1;
    }

    /**
     * A file counts as readable only with a non-null path that names an existing regular file the
     * app can read.
     */
    private boolean isFileReadable(MediaFile mediaFile) {
        File file = null;
        if (mediaFile.filePath != null) {
            file = new File(mediaFile.filePath);
        }
        return mediaFile.filePath != null
            && file.isFile()
            && file.canRead();
    }

    /**
     * The Delete button removes the entry through deleteFiles; because the file is missing, that
     * call counts it as deleted and removes its database records.
     */
    private void showFileMissingDialog(MediaFile file) {
        MaterialDialogUtil.INSTANCE.alertDialog(this,
            file.filePath + "\n" + getString(R.string.file_cant_read))
            .setNegativeTextRes(R.string.delete)
            .setNegativeListener((dialog, which) -> onDeleteMissingRecord(file, dialog, which))
            .show();
    }

    private void onDeleteMissingRecord(MediaFile mediaFile, DialogInterface dialog, int which) {
        AppLog.info(TAG, "onClick: delete non-existing record.");
        ArrayList missingList = new ArrayList<>();
        missingList.add(mediaFile);
        deleteFiles(missingList);
    }

    /**
     * Called after access to the SD card has been granted; it resumes the operation that needed
     * it, hiding for a visible folder and unhiding otherwise, using the current selection.
     */
    @Override
    protected void onSdcardUriGranted(Uri uri) {
        AppLog.info(TAG, "afterActivityResult_microSdcardPermission: " + uri.toString());
        showToastSuccess(getString(R.string.success) + ": " + getString(R.string.enable, getString(R.string.adv_hiding)));
        if (folder.visible) {
            showHideDialog(getSelectedFiles());
            return;
        }
        showConfirmUnhideDialog(getSelectedFiles());
    }

    private void onRatingSet(RatingBar ratingBar, List mediaFiles, DialogInterface dialog, int which) {
        AppLog.info(TAG, "rating -> " + ratingBar.getRating());
        applyRatingToFiles(mediaFiles, ratingBar.getRating());
    }

    /**
     * The float rating is truncated, so 3.5 becomes 3. Only files whose rating actually changes
     * are written; a rating of 0 deletes the file's meta row, and any other value inserts one.
     */
    void applyRatingToFiles(List mediaFiles, float rating) {
        int newRating = (int) rating;
        for (MediaFile mediaFile : (List<MediaFile>) mediaFiles) {
            if (newRating != mediaFile.rating) {
                mediaFile.rating = newRating;
                FileMeta fileMeta = new FileMeta();
                fileMeta.filePath = mediaFile.filePath;
                fileMeta.rating = newRating;
                fileMeta.mediaType = folder.mediaType;
                if (newRating != 0) {
                    getDatabase().fileMetaDao()
                        .insert(fileMeta);
                } else {
                    getDatabase().fileMetaDao()
                        .delete(fileMeta);
                }
            }
        }
        // Flags the folder list for refresh and redraws this list, without reloading, so the new
        // ratings show at once.
        prefs.getChangeOfFolderListOccured().put(true);
        notifyContentChanged();
    }

    /**
     * For each file, scans the records for an exact path match and takes the first one found;
     * files without a record keep their current rating.
     */
    private void applyRatings(ArrayList fileList, List<FileMeta> fileMetaList) {
        for (MediaFile mediaFile : (ArrayList<MediaFile>) fileList) {
            for (FileMeta fileMeta : fileMetaList) {
                if (mediaFile.filePath.equals(fileMeta.filePath)) {
                    mediaFile.rating = fileMeta.rating;
                    break;
                }
            }
        }
    }

    /**
     * Shows or hides the check badge on the tapped cell; showing it also plays a pop-in animation.
     */
    private void setHolderBadgeVisible(MediaRecyclerAdapter.MediaViewHolder holder, boolean visible) {
        holder.checkView.setVisibility(
            (visible) ? View.VISIBLE : View.GONE
        );
        if (visible) {
            TransitionAnimations.playPopInAnimation(holder.checkView);
        }
    }

    /**
     * Returns true as soon as one non-null file carries the pg tag.
     */
    private boolean containsPgFile(ArrayList selectedFiles) {
        for (MediaFile mediaFile : (ArrayList<MediaFile>) selectedFiles) {
            if (mediaFile != null && mediaFile.isEndWithPgTag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result starts with a newline and joins names with ", ". After the twelfth name (index
     * 11) it adds "..." and stops, so 20 paths list 12 names followed by "...". A path without a
     * file name ends the list early.
     */
    private String buildFileNameList(Pair result) {
        StringBuilder fileNames = new StringBuilder("\n");
        if (result != null && result.second != null) {
            int index = 0;
            for (String filePath : (List<String>) result.second) {
                String fileName = IOUtil.getFileName(filePath);
                if (fileName == null) {
                    break;
                }
                fileNames.append(fileName);
                if (index != ((List) result.second).size() - 1) {
                    fileNames.append(", ");
                }
                if (index > 10) {
                    fileNames.append("...");
                    break;
                } else {
                    index++;
                }
            }
        }
        return fileNames.toString();
    }

    /**
     * The bar starts at the first file's rating, but OK applies the chosen value to every selected
     * file; the neutral button clears the rating.
     */
    protected void showRatingDialog(List mediaFiles) {
        final MediaFile firstPhoto = (MediaFile) mediaFiles.get(0);
        View ratingContent = getLayoutInflater().inflate(R.layout.dialog_rate_file, null, false);
        RatingBar ratingBar = ratingContent.findViewById(R.id.v_rating_bar);
        ratingBar.setRating(firstPhoto.rating);
        new StyledDialogBuilder(this)
            .setHeaderTitleRes(R.string.rating)
            .setCustomViewWithPadding(ratingContent, 16, 24, 16, 0)
            .setColor(themeColor)
            .setPositiveTextRes(android.R.string.ok)
            .setPositiveListener((dialog, which) -> onRatingSet(ratingBar, mediaFiles, dialog, which))
            .setNeutralTextRes(R.string.remove_rating)
            .setNeutralListener((dialog, which) -> onRatingCleared(ratingBar, mediaFiles, dialog, which))
            .setShowDivider(true)
            .show();
    }

    /**
     * Resets the bar to 0 before applying, so the meta rows of every file that had a rating are
     * deleted.
     */
    private void onRatingCleared(RatingBar ratingBar, List mediaFiles, DialogInterface dialog, int which) {
        AppLog.info(TAG, "clear rating");
        ratingBar.setRating(0);
        applyRatingToFiles(mediaFiles, ratingBar.getRating());
    }

    /**
     * Sums File.length for every selected path; a missing file adds 0.
     */
    private long totalFileSize(ArrayList selectedFiles) {
        long size = 0;
        for (MediaFile mediaFile : (ArrayList<MediaFile>) selectedFiles) {
            File file = new File(mediaFile.filePath);
            size += file.length();
        }
        return size;
    }

    /**
     * Shows the formatted total in a warning dialog; Continue copies with copyOnly set, which also
     * shows the progress overlay.
     */
    protected void confirmCopyBeforeShare(ArrayList selectedFiles, long totalSize, boolean includeReadme) {
        MaterialDialogUtil.warningDialog(this,
            getString(R.string.need_copy_to_continue,
                FileSizeUtil.format(totalSize)
            ))
            .setNegativeTextRes(android.R.string.cancel)
            .setPositiveTextRes(R.string.cont)
            .setPositiveListener((dialog, which)
                -> onCopyConfirmed(selectedFiles, includeReadme, dialog, which))
            .show();
    }

    private void onCopyConfirmed(ArrayList selectedFiles, boolean includeReadme, DialogInterface dialog, int which) {
        copyFilesForShare(selectedFiles, true,
            includeReadme);
    }

    /**
     * Styles other than the grid need a license unless the app-level device check returns true;
     * otherwise the upgrade dialog is shown and the stored style is left unchanged.
     */
    private void onThemeChoice(int i, View v) {
        AppLog.info(TAG, "onClick: mediaLayoutType = " + i);
        if (!LicenseManager.hasLicense(MediaListActivity.this)
            && i != 0
            && !PrivacyGalleryApp.isHuawei()) {
            LicenseManager.showUnhideDialog(MediaListActivity.this, "media_style");
            return;
        }
        prefs.getMediaLayoutType().put(i);

        // Rebuilds the layout manager, adapter and scroll listener for the new style before the
        // style dialog is closed.
        setupRecyclerView();
        if (styleDialog != null) {
            styleDialog.dismiss();
        }
    }

    private void onDeleteConfirmed(ArrayList selected, DialogInterface dialog, int which) {
        AppLog.info(TAG, "clicked delete dialog");
        deleteFiles(selected);
    }

    /**
     * Counts a file as deleted when it was already missing or its deletion succeeded. Files on a
     * writable micro SD card go through SafUtil, and all others are deleted directly. Example: 5
     * selected, 1 missing, 3 deleted and 1 failed give deleted 4 and 1 error, which shows the
     * partial-failure toast.
     */
    void deleteFiles(ArrayList mediaFiles) {
        AppLog.info(TAG, "deleteFiles: ");
        int deleted = 0;
        int total = mediaFiles.size();
        SafUtil util = null;
        // If SafUtil cannot be created, util stays null and every existing file on the card is
        // counted as a failure.
        if (microSdWritable) {
            try {
                util = SafUtil.getInstance(this);
            } catch (IOException e) {
                AppLog.error(TAG, "deleteFiles: saf util new failed.", e);
            }
        }
        try {
            getSessionStore().showProgressWithColor((folder.visible)
                ? R.drawable.ic_ghost_m
                : R.drawable.ic_eye_m, themeColor);
            for (MediaFile mediaFile : (ArrayList<MediaFile>) mediaFiles) {
                File file = new File(mediaFile.filePath);
                if (!file.isFile()) {
                    deleted++;
                    AppLog.info(TAG, "deleteFiles: file is non-existing.");
                } else if (microSdWritable) {
                    AppLog.info(TAG, "deleteFiles: delete sdcard and w permission granted file.");
                    if (util != null && util.deleteFile(file)) {
                        AppLog.info(TAG, "deleteFiles: delete sdcard file succeed. " + mediaFile.filePath);
                        deleted++;
                    }
                } else if (folder.visible) {
                    AppLog.info(TAG, "delete visible media file " + mediaFile);
                    if (file.isFile() && IOUtil.deleteFileIfExists(file)) {
                        deleted++;
                        AppLog.debug(TAG, "deleted img file " + file);
                    }
                } else if (!folder.visible) {
                    AppLog.info(TAG, "delete Invisible media file " + mediaFile);
                    if (file.isFile() && IOUtil.deleteFileIfExists(file)) {
                        AppLog.debug(TAG, "deleted img file " + file);
                        deleted++;
                    }
                }
                if (!file.isFile()) {// file is deleted, so its records go as well
                    AppLog.info(TAG, "deleteFiles: file is deleted.");
                    // Visible folders drop the file's row from the device media store by id;
                    // hidden media-store folders (hideType 1) drop the record kept for that path.
                    if (folder.visible
                        && MediaDao.deleteMedia(this, folder.mediaType, mediaFile.id)) {
                        AppLog.info(TAG, "deleteFiles: deleted in media db.");
                    }
                    if (!folder.visible
                        && folder.hideType == 1
                        && MediaStoreDAO.deleteRecord(folder.mediaType, mediaFile.filePath)) {
                        AppLog.info(TAG, "deleteFiles: deleted in mediaStore cfg.");
                    }
                }
            }
        } finally {
            getSessionStore().hideBlockingProgress();
            // Hidden folders have their stored count lowered, then the folder list is flagged and
            // this list reloads; a database error here is logged and the result message is still
            // shown.
            if (deleted > 0) {
                try {
                    if (!folder.visible) {
                        updateFolderCount(folder, deleted);
                    }
                    prefs.getChangeOfFolderListOccured().put(true);
                    reloadFromStart();
                } catch (RuntimeException e) {
                    AppLog.error(TAG, "can't read db file: ", e);
                }
            }
            showDeleteResult(deleted, total - deleted);
        }
    }

    /**
     * Subtracts deleted from the image count (mediaType 0) or the video count (mediaType 1) of the
     * folder's stored record; a negative value raises the count instead, and a missing record
     * leaves everything unchanged.
     */
    private void updateFolderCount(Folder folder, int deleted) {
        Configure configure = HM.folderToConfigure(folder);
        Configure selectResult = (Configure) ConfigureDao.getInstance().find(configure);
        if (selectResult != null) {
            if (folder.mediaType == 0) {
                selectResult.imgCount = selectResult.imgCount - deleted;
            } else if (folder.mediaType == 1) {
                selectResult.vidCount = selectResult.vidCount - deleted;
            }
            try {
                ConfigureDao.getInstance().addOrReplace(selectResult);
            } catch (RuntimeException e) {
                AppLog.error(TAG, "update config count failed.", e);
            }
        }
    }

    /**
     * Posts the start event, asks HM to unhide, and waits out the minimum duration so the overlay
     * does not just flash. The returned Pair holds an error message first and the unrecovered
     * paths second. Full success removes the files from the list in place; any error reloads the
     * list because only some files may have moved.
     */
    protected void unhideFiles(ArrayList hiddenFiles) {
        AppLog.info(TAG, "unhideFiles #" + hiddenFiles.size());
        String errMsg = null;
        Pair unrecoveredFiles = null;
        try {
            MinDurationTimer timer = createDelayTimer();
            EventBus.getDefault().post(new Label(getString(R.string.pls_wait)));
            unrecoveredFiles
                = HM.getInstance(this)
                .unhideMediaFiles(this, folder, hiddenFiles);
            errMsg = (unrecoveredFiles != null) ? (String) unrecoveredFiles.first : null;
            timer.waitMinimum();
            if (errMsg == null) {
                AppLog.info(TAG, "unhide folders success & scan completed.");
                getMediaFiles().removeAll(hiddenFiles);
                notifyContentChanged();
                prefs.getChangeOfFolderListOccured().put(true);
            } else {
                reloadFromStart();
            }
        } catch (IllegalStateException e) {
            AppLog.error(TAG, "must be can't create .pg folder", e);
            errMsg = getString(R.string.sdcard_is_readonly);
        } catch (HM.KitkatUnrecoveredSdcardFilesException e) {
            AppLog.logThrowable(TAG, e);
            errMsg = null;
            showKitkatReadonlyAlert(folder);
            errMsg = getString(R.string.dir_unwritable_error, folder.getFolderPath());
        } catch (HM.DirUnwritableException e) {
            AppLog.logThrowable(TAG, e);
            errMsg = getString(R.string.dir_unwritable_error, e.directory);
        } catch (HM.SameNameOfFileExisting e) {
            AppLog.logThrowable(TAG, e);
            errMsg = getString(R.string.same_name_file_exist, e.existingFile);
        } catch (HM.ConfigureBrokenException e) {
            AppLog.logThrowable(TAG, e);
            errMsg = "Configuration file is broken. " + e.getMessage();
        } finally {
            // The end event is posted in finally, so the overlay always closes before the result
            // is shown.
            EventBus.getDefault().post(new OpEndEvent());
            showUnhideResult(errMsg, unrecoveredFiles, hiddenFiles.size());
        }
    }

    private void onUnhideConfirmed(ArrayList selected, DialogInterface dialogInterface, int which) {
        AppLog.info(TAG, "clicked unhide dialog");
        unhideFiles(selected);
    }

    /**
     * An empty selection is refused. Before Android 11, a folder on the micro SD card without adv
     * hiding is redirected: on API levels above 28 adv hiding is required, and otherwise it is
     * recommended once unless the user already declined. The dialog stays open when redirected and
     * is dismissed only after hiding has run.
     */
    private void onHideConfirmed(ArrayList selected, DialogInterface dialogInterface, int which) {
        AppLog.info(TAG, "clicked hide dialog");
        if (selected.isEmpty()) {
            MaterialDialogUtil.INSTANCE.alertDialog(this, getString(R.string.no_item_selected)).show();
            return;
        }
        if (!SystemUtil.isAndroid11OrLater()) {
            if (folder.isOnMicroSdcard(this)
                && !isAdvHidingEnabled()) {
                if (AvailabilityChecks.isAboveApi28()) {
                    showRequireAdvHidingDialog();
                    return;
                }
                if (!advHidingDenied && SystemUtil.isFeatureEnabled()) {
                    showRecommendAdvHidingDialog();
                    return;
                }
            }
        }
        hideSelectedPhotos(selected, folder);
        dialogInterface.dismiss();
    }

    /**
     * Hides the files through HM, waits out the minimum duration, then removes them from the list
     * in place and flags unread-count and folder-list changes. hideEventTracker gains 2 on success
     * and loses 10 on an IOException.
     */
    void hideSelectedPhotos(ArrayList selectedFiles, Folder hideTo) {
        AppLog.info(TAG, "hidePhotos #" + selectedFiles.size() + " to " + hideTo);
        String errMsg = null;
        try {
            MinDurationTimer timer = createDelayTimer();
            EventBus.getDefault().post(new Label(getString(R.string.pls_wait)));
            HM.getInstance(this).hideFolderFiles(this, hideTo, selectedFiles, true);
            timer.waitMinimum();
            getMediaFiles().removeAll(selectedFiles);
            notifyContentChanged();
            prefs.getChangeOfUnreadTotalCountOccured().put(true);
            prefs.getChangeOfFolderListOccured().put(true);
            hideEventTracker.addScore(2);
        } catch (IllegalStateException e) {
            AppLog.error(TAG, "must be can't create .pg folder", e);
            errMsg = getString(R.string.sdcard_is_readonly);
        } catch (IOException e) {
            AppLog.logThrowable(TAG, e);
            errMsg = e.getMessage();
            hideEventTracker.subtractScore(10);
        } finally {
            // Flushes the crash log only when there was an error; the end event, the result
            // message and the analytics event with category and quantity follow in every case.
            if (errMsg != null) {
                app.log.CrashHandler.flush();
            }
            EventBus.getDefault().post(new OpEndEvent());
            showHideResult(errMsg, selectedFiles);

            Bundle bundle = new Bundle();
            bundle.putString("item_category", folder.isImgType() ? Cons.imageKey : Cons.videoKey);
            bundle.putInt("quantity", selectedFiles.size());
            getFirebaseAnalytics().logEvent(Cons.hideFileKey, bundle);
        }
    }

    /**
     * For rename-type folders the new folder exists twice, as a hidden folder under the pg folder
     * and as a public folder in Pictures; if any existing folder matches either path, the name is
     * rejected before anything is created. Media-store folders are created by name alone.
     */
    void createAndMoveToNewFolder(ArrayList filesToMove, String folderName,
                                  ArrayList dialogFolders) {
        AppLog.info(TAG, "createAndMoveToNewFolder: -> " + folderName);
        try {
            Folder targetFolder = null;
            if (folder.isHideTypeRename()) {
                AppLog.info(TAG, "createAndMoveToNewFolder: hideType: rename");
                final File newHiddenFolder = new File(HM.ensurePgFolder(), folderName);
                File newPublicFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    folderName
                );
                for (Object item : dialogFolders) {
                    Folder mediaFolder = (Folder) item;
                    if (FolderNameUtil.isSameFolder(new File(mediaFolder.origFolderPath), newPublicFolder)
                        || FolderNameUtil.isSameFolder(new File(mediaFolder.hideFolderPath), newHiddenFolder)) {
                        showToastError(getString(R.string.duplicated_folder_name));
                        return;
                    }
                }
                targetFolder = HM.getInstance(this)
                    .createRenameFolder(newHiddenFolder, newPublicFolder, folder.mediaType);
            } else if (folder.isHideTypeMediaStore()) {
                AppLog.info(TAG, "createAndMoveToNewFolder: hideType: mediaStore");
                targetFolder = HM.getInstance(this)
                    .createMediaStoreFolder(folderName, folder.mediaType);
            }
            // Files are moved only if a target folder was created; a folder of any other hide type
            // produces no target and nothing happens.
            if (targetFolder != null) {
                moveFilesToFolder(filesToMove, targetFolder);
            }
        } catch (RuntimeException e) {
            AppLog.error(TAG, "createAndMoveToNewFolder: failed", e);
            showToastError(e.getMessage());
        }
    }

    /**
     * After a successful move the source folder's count goes down and the target's goes up. The
     * finally block flags the folder list and reloads even when the move failed, so the list
     * matches whatever reached disk.
     */
    void moveFilesToFolder(ArrayList files, Folder hideTo) {
        AppLog.info(TAG, "move to folder " + hideTo);
        try {
            HM.getInstance(this).moveFilesToFolder(files, hideTo);
            AppLog.info(TAG, "Move files done.");
            showToastSuccess(getString(R.string.done));
            updateFolderCount(folder, files.size());
            decreaseFolderCount(hideTo, files.size());
        } catch (HM.RenameFailureException e) {
            AppLog.error(TAG, "Rename file failed - should not in the same sdcard.", e);
            showToastError(getString(R.string.not_on_same_storage));
        } catch (IOException e) {
            AppLog.error(TAG, "Operation failed for some unknown reason.", e);
            showToastError(getString(R.string.operation_failed) + " - " + e.getMessage());
        } finally {
            prefs.getChangeOfFolderListOccured().put(true);
            reloadFromStart();
        }
    }

    private void decreaseFolderCount(Folder folder, int fileCount) {
        updateFolderCount(folder, -fileCount);
    }

    /**
     * The dialog's ViewSwitcher flips between the folder list and the new-folder form, with the
     * fade-in delayed by 400 ms so the outgoing view fades first. The folders are loaded after the
     * dialog is shown and the adapter is refreshed when they arrive.
     */
    void showMoveDialog(ArrayList selected) {
        AppLog.info(TAG, "Move files to...");
        final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_folder_list, null, false);
        final ViewSwitcher viewSwitcher = layout.findViewById(R.id.v_view_switcher);
        final ListView listView = layout.findViewById(R.id.v_list);
        final TextInputEditText newFolderNameView = layout.findViewById(R.id.v_new_folder_name);
        final Button newFolderBtn = layout.findViewById(R.id.v_new_folder_btn);
        newFolderBtn.setOnClickListener(v -> onNewFolderSubmitted(newFolderNameView, selected, v));
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        in.setStartOffset(400);
        viewSwitcher.setInAnimation(in);
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        folderAdapter = new FolderListAdapter(MediaListActivity.this);
        listView.setOnItemClickListener((parent, view, position, id) -> onFolderPicked(selected, parent, view, position, id));
        listView.setAdapter(folderAdapter);

        moveDialog = new StyledDialogBuilder(this)
            .setIcon(IconUtils.getIcon(this, CommunityMaterial.Icon2.cmd_folder_move))
            .setCustomViewWithPadding(layout, 16, 16, 16, 0)
            .setPositiveTextRes(android.R.string.cancel)
            .setNeutralTextRes(R.string.new_folder)
            .setShowDivider(true)
            .build().dialog;
        // The neutral button's listener is set once the dialog is showing, because AlertDialog has
        // no buttons before that; replacing the listener also keeps the dialog open when the form
        // is shown.
        moveDialog.setOnShowListener(dialog -> onMoveDialogShown(viewSwitcher, dialog));
        moveDialog.show();

        loadFoldersForDialog();
    }

    /**
     * Picks the folder source from the hide type (0 rename, 1 media store) and the media type (0
     * image, 1 video); any other combination leaves the list null, which getFolderChoices turns
     * into an empty list.
     */
    void loadFoldersForDialog() {
        AppLog.info(TAG, "loadFoldersInDialog");
        ArrayList mediaFolders = null;
        try {
            // Hide type 0 lists rename-style folders from HM. Type 1 lists media-store
            // folders from the image or video store.
            if (folder.hideType == 0) {
                if (folder.mediaType == 0) {
                    AppLog.info(TAG, "load folders rename + image");
                    mediaFolders = HM.getInstance(this).getHideFolders(0);
                } else if (folder.mediaType == 1) {
                    AppLog.info(TAG, "load folders rename + video");
                    mediaFolders = HM.getInstance(this).getHideFolders(1);
                }
            } else if (folder.hideType == 1) {
                if (folder.mediaType == 0) {
                    mediaFolders = ImageStoreDAO.getInstance().getFolders();
                } else if (folder.mediaType == 1) {
                    mediaFolders = VideoStoreDAO.getInstance().getFolders();
                }
            }
        } catch (IOException e) {
            AppLog.error(TAG, "can't read db file: ", e);
        }

        if (mediaFolders != null) {
            // Removes the current folder, matched by display name, walking backwards so removals
            // do not skip entries.
            for (int i = mediaFolders.size() - 1; i > -1; i--) {
                if (folder.displayName != null
                    && folder.displayName.equals(((Folder) mediaFolders.get(i)).displayName)) {
                    mediaFolders.remove(i);
                }
            }
        }
        this.dialogFolders = mediaFolders;
        AppLog.info(TAG, "Display folders for select.");
        // The adapter is refreshed through runOnUiThread, which runs the refresh right away when
        // already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MediaListActivity.this.folderAdapter != null) {
                    MediaListActivity.this.folderAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Starting action mode runs onCreateActionMode, which turns on selectionMode; the earlier
     * selection is then cleared.
     */
    protected void enterActionMode() {
        AppLog.info(TAG, "enterActionMode");
        actionMode = startSupportActionMode(new ActionModeCallback());
        clearSelection();
    }

    public void clearSelection() {
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
    }

    /**
     * In selection mode a tap toggles the item and its badge. Otherwise a missing file opens the
     * delete-record dialog, and images open the viewer with the full list and reachedEnd so it can
     * keep paging.
     */
    @Override
    public void onItemClick(View view, int position) {
        MediaRecyclerAdapter.MediaViewHolder viewHolder
            = new MediaRecyclerAdapter.MediaViewHolder(view);
        if (CollectionUtil.isIndexInRange(position, getMediaFiles().size())) {
            if (selectionMode) {// in selection mode a click toggles the item
                boolean toSelect = !isItemSelected(position);
                setItemSelected(
                    position, toSelect);
                setHolderBadgeVisible(new MediaRecyclerAdapter.MediaViewHolder(view), toSelect);
            } else {
                MediaFile file = (MediaFile) getMediaFiles().get(position);
                if (file.filePath == null
                    || !(new File(file.filePath)).isFile()) {
                    AppLog.info(TAG, "File doesn't exit. " + file.filePath);
                    showFileMissingDialog(file);
                    return;
                }
                if (folder.isImgType()) {
                    Bitmap bitmap = UiUtil.getBitmapOrPlaceholder(viewHolder.thumbView, R.color.md_white_1000);
                    // The shared-element transition is used only when the feature is enabled, the
                    // image dimensions are known and the file is not a GIF; all other images open
                    // with the plain animation.
                    if (SystemUtil.isFeatureEnabled()
                        && file.isWnHValid()
                        && !file.isGif()) {
                        PhotoSwipeBaseActivity.showWithTransition(this, view, bitmap, position, mediaFiles, folder, reachedEnd);
                    } else {
                        PhotoSwipeBaseActivity.showWithAnim(this, view, bitmap, position, mediaFiles, folder, reachedEnd);
                    }
                } else if (folder.isVidType()) {
                    String mimeType = file.mimeType;
                    // Hidden folders get the MIME type from HM.getMimeType on the path instead of
                    // using the stored mimeType field.
                    if (!folder.visible) {
                        mimeType = HM.getMimeType(file.filePath);
                    }
                    SystemUtil.playVideo(this, file.filePath, mimeType);
                }
            }
        }
    }

    /**
     * FolderCoverStore saves the path as the folder's cover; on success the folder list is flagged
     * so it shows the new cover.
     */
    protected void setAsFolderCover(MediaFile mediaFile) {
        AppLog.info(TAG, "setAsFolderCover: " + mediaFile);
        if (FolderCoverStore.setCoverPath(this, folder, mediaFile.filePath)) {
            prefs.getChangeOfFolderListOccured().put(true);
            showToastSuccess(getString(R.string.success));
        } else {
            showToastError(getString(R.string.operation_failed));
        }
    }

    public boolean isItemSelected(int pos) {
        if (selectedPositions == null) {
            return false;
        }
        // Compares Integer values through equals, so a new Integer for the same position matches.
        return selectedPositions.contains(new Integer(pos));
    }

    public ArrayList getFolderChoices() {
        if (this.dialogFolders == null) {
            return new ArrayList();
        }
        return this.dialogFolders;
    }

    /**
     * Creates the list on first use. The removal passes an Integer object so that remove(Object)
     * deletes the value; remove(int) would instead delete whatever sits at that index.
     */
    public void setItemSelected(int pos, boolean selected) {
        if (selectedPositions == null) {
            selectedPositions = new ArrayList();
        }
        if (selected) {
            selectedPositions.add(Integer.valueOf(pos));
        } else {
            selectedPositions.remove(new Integer(pos));
        }
        onItemSelectionChanged(pos, selected);
    }

    /**
     * Starts a fresh action mode, which clears any earlier selection, then selects the pressed
     * item and shows its badge.
     */
    @Override
    public void onItemLongClick(View view, int position) {

        AppLog.info(TAG, "onItemLongClick #" + position);
        enterActionMode();
        setItemSelected(position, true);
        MediaRecyclerAdapter.MediaViewHolder viewHolder
            = new MediaRecyclerAdapter.MediaViewHolder(view);
        setHolderBadgeVisible(viewHolder, true);
    }

    private void onLicenseClicked(DialogInterface dialog, int which) {
        AppLog.info(TAG, "license");
        stopFileServer();
        LicenseManager.openMainPage(this);
    }

    /**
     * The name is trimmed and rejected if FolderNameUtil calls it invalid or it starts with a dot.
     * The move dialog closes after an attempt even if folder creation failed, since failures are
     * shown as a toast.
     */
    private void onNewFolderSubmitted(final TextInputEditText newFolderNameView,
                                      ArrayList selected,
                                      View v) {
        AppLog.info(TAG, "moveFiles: to new folder");
        Editable newFolderName = newFolderNameView.getText();
        if (newFolderName != null) {
            String folderName = newFolderName.toString().trim();
            if (!FolderNameUtil.isValidName(folderName)
                || folderName.startsWith(".")) {
                showToastError(getString(R.string.invalid_folder_name));
                return;
            }
            createAndMoveToNewFolder(selected, folderName, getFolderChoices());
            if (moveDialog != null) {
                moveDialog.dismiss();
            }
        }
    }

    /**
     * At 30% collapse or more, the expanded title fades out over 200 ms and the collapsed one
     * fades in over 400 ms; below that, both fades reverse over 400 ms.
     */
    private void updateTitleFade(float percentage) {
        if (percentage >= 0.3) {
            if (titleFaded == false) {
                UiUtil.animateFade(expandedTitleView, 200, View.INVISIBLE);
                UiUtil.animateFade(collapsedTitleView, 400, View.VISIBLE);
                titleFaded = true;
            }
        } else {
            if (titleFaded == true) {
                UiUtil.animateFade(expandedTitleView, 400, View.VISIBLE);
                UiUtil.animateFade(collapsedTitleView, 400, View.INVISIBLE);
                titleFaded = false;
            }
        }
    }

    boolean isEmptyViewShown() {
        return UiUtil.isVisible(loadingView);
    }

    /**
     * Ignores taps that ThrottleUtil rejects and throws on null arguments. The cover thumbnail is
     * registered under both "cover" and "cover_bg", and the bitmap is parked in transitionBitmap
     * for the new activity's loadCoverImage.
     */
    public static void startWithSharedTransition(Activity activity, View coverViewParent, Bitmap coverBitmap, Folder folder) {
        AppLog.info(TAG, "showWithBgTransition " + folder);
        if (!ThrottleUtil.shouldRun()) {
            AppLog.info(TAG, "Just called, must a fault click!");
            return;
        }
        if (folder == null || coverBitmap == null || coverViewParent == null) {
            throw new IllegalStateException("invalid parameters :" + folder + ", " + coverBitmap + ", " + coverViewParent);
        }
        TimeLocker.prepareLeaveWithoutLock(activity);
        ImageView coverView = coverViewParent.findViewById(R.id.v_thumb);
        coverView.setTransitionName("cover");
        Intent intent = new Intent(activity, MediaListActivity_.class);
        // The folder is passed as a copy from copyAsParam, with enterAnim set so the new activity
        // sets up its shared-element transitions.
        intent.putExtra("folder", folder.copyAsParam());
        intent.putExtra("enterAnim", true);
        transitionBitmap = coverBitmap;
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
            Pair.create(coverView, "cover"),
            Pair.create(coverView, "cover_bg")
        );
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), options.toBundle());

    }

    public ArrayList getMediaFiles() {
        if (mediaFiles == null) {
            mediaFiles = new ArrayList<>();
        }
        return mediaFiles;
    }

    /**
     * Moves the hidden files off the read-only card through HM and finishes the screen on success;
     * running out of internal space and other IO errors are reported separately.
     */
    void recoverHiddenFilesToInternal(Folder hideFolder) {
        AppLog.info(TAG, "recoverHiddenFilesFromSdcardToInternalSdcard " + hideFolder);
        try {
            getSessionStore().showProgress(R.drawable.ic_eye_m);
            HM.getInstance(this).unhideKitkatSdcardFiles(this, hideFolder);
            goFinish();
        } catch (HM.NoFreeSpaceException e) {
            AppLog.error(TAG, "no free space on internal storage", e);
            showError(getString(R.string.no_free_space, Environment.getExternalStorageDirectory().getAbsolutePath()));
        } catch (IOException e) {
            AppLog.error(TAG, "recover failed.", e);
            showError("Recover failed. Err:" + e.getMessage());
            CrashReporter.report("recover kitkat failed.", e);
        } finally {
            getSessionStore().hideBlockingProgress();
        }
    }

    /**
     * Resolves positions in the order they were selected and drops any that no longer fit the
     * current list.
     */
    public ArrayList getSelectedFiles() {
        if (this.selectedPositions == null) {
            return new ArrayList<>();
        }
        ArrayList selected = new ArrayList<>();
        ArrayList allFiles = getMediaFiles();
        for (Object item : selectedPositions) {
            int pos = (Integer) item;
            if (CollectionUtil.isIndexInRange(pos, allFiles.size())) {
                selected.add((MediaFile) allFiles.get(pos));
            }
        }
        return selected;
    }

    /**
     * Returns true when the message is empty or lacks the dot-folder text;
     * onRestoreBackupConfirmed passes this result as useHardcodeExt.
     */
    private boolean hasNoDotFolderProblem(String msg) {
        return TextUtils.isEmpty(msg)
            || !msg.contains(getString(R.string.dot_folder_problem));
    }

    /**
     * Flags the folder list so the screen underneath refreshes, then finishes.
     */
    void goFinish() {
        AppLog.info(TAG, "goFinish");
        prefs.getChangeOfFolderListOccured().put(true);
        finish();
    }

    /**
     * Selects every readable file, so missing files are never part of a select-all; the title
     * shows the count over the folder's file count, and the redraw shows the badges.
     */
    public void selectAll() {
        if (selectedPositions == null) {
            selectedPositions = new ArrayList();
        }
        ArrayList allFiles = getMediaFiles();
        selectedPositions.clear();
        for (int i = 0; i < allFiles.size(); i++) {
            if (isFileReadable((MediaFile) allFiles.get(i))) {
                selectedPositions.add(new Integer(i));
            }
        }
        if (actionMode != null && selectedPositions != null) {
            actionMode.setTitle(selectedPositions.size()
                + "/"
                + folder.fileCount);
        }
        notifyContentChanged();
    }

    /**
     * Moving is allowed only between folders of the same hide type; a rename folder and a
     * media-store folder are reported as different storage.
     */
    private void onFolderPicked(ArrayList selected, AdapterView<?> parent, View view, int position, long id) {
        Folder toMoveFolder = (Folder) getFolderChoices().get(position);
        if (folder.hideType != toMoveFolder.hideType) {
            showToastError(getString(R.string.not_on_same_storage));
        } else {
            moveFilesToFolder(selected, toMoveFolder);
            if (moveDialog != null) {
                moveDialog.dismiss();
            }
        }
    }

    /**
     * The error message "SCAN_NOT_COMPLETE" gets its own done-but-not-scanned text. Success shows
     * a toast and may show an ad. Failure with a list of unrecovered paths offers to back them up
     * to Pictures; any other failure shows an error toast.
     */
    void showUnhideResult(String errMsg, Pair unrecoveredFiles,
                          int selectedTotal) {
        AppLog.info(TAG, "showUnhideCompleteDialog msg:" + errMsg);
        String msg = null;
        if (errMsg == null) {
            msg = getString(R.string.unhide_success, selectedTotal);
        } else {
            msg = getString(R.string.operation_failed) + " " + errMsg;
        }

        if ("SCAN_NOT_COMPLETE".equals(errMsg)) {
            msg = getString(R.string.unhide_done_but_scan_not_complete, selectedTotal);
        }
        if (errMsg == null) {
            showToastSuccess(msg);
        } else if (unrecoveredFiles != null
            && unrecoveredFiles.second != null) {
            String fileNames = buildFileNameList(unrecoveredFiles);
            MaterialDialogUtil.INSTANCE.alertDialog(this, msg + fileNames)
                .setPositiveText(getString(R.string.backup_to_xx_folder, "Pictures"))
                .setPositiveListener((dialog, which) -> onRestoreBackupConfirmed(unrecoveredFiles, dialog, which))
                .setNegativeTextRes(android.R.string.cancel)
                .show();
        } else {
            showToastError(msg);
        }

        if (errMsg == null && AdUtil.isAdEligible(this)) {
            analytics.show("unhide_file");
        }
    }

    /**
     * Copies the unrecovered paths to Pictures, adding the folder-type extension unless the
     * message reports the dot-folder problem.
     */
    private void onRestoreBackupConfirmed(Pair unrecoveredItems, DialogInterface dialog, int which) {
        boolean hasDotFolderProblem = hasNoDotFolderProblem((String) unrecoveredItems.first);
        copyToPictureFolder((List) unrecoveredItems.second, hasDotFolderProblem);
    }

    /**
     * Dismisses any earlier hide dialog first, so repeated requests do not stack dialogs.
     */
    public void showHideDialog(ArrayList selected) {
        if (hideDialog != null) {
            hideDialog.dismiss();
        }
        View content = createHideDialogContent(getString(R.string.hide_selected));

        hideDialog = new StyledDialogBuilder(this)
            .setTitleRes(R.string.hide)
            .setColor(themeColor)
            .setCustomView(content)
            .setIconRes(R.drawable.ic_ghost_m)
            .setPositiveTextRes(android.R.string.ok)
            .setPositiveListener((dialog, which) -> onHideConfirmed(selected, dialog, which))
            .setNegativeTextRes(android.R.string.no)
            .setHighlightedButton(DialogInterface.BUTTON_POSITIVE)
            .setShowDivider(true)
            .show().dialog;

    }

    /**
     * Unhide starts recovery to internal storage and then closes the alert; Cancel only closes it.
     */
    void showKitkatReadonlyAlert(final Folder hideFolder) {
        AppLog.info(TAG, "showKitkatReadonlyAlert " + hideFolder);
        DialogUtil.createIconDialogBuilder(this)
            .setMessage(getString(R.string.kitkat_readyonly_sdcard)
                + "\n>> " + hideFolder.getFolderPath())
            .setPositiveButton(R.string.unhide, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recoverHiddenFilesToInternal(hideFolder);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
    }

    /**
     * The size is shown in whole kilobytes with integer division, so 1536 bytes shows as "1 KB".
     * The .img.pg and .vid.pg tags are removed from the name, and the modified time is formatted
     * as yyyy/MM/dd HH:mm:ss.
     */
    void showPropertiesDialog(MediaFile file) {
        AppLog.info(TAG, "showPropertiesDialog " + file);
        final File fileToOpen = new File(file.filePath);
        final String value_fileSize = (fileToOpen.length() / 1024) + " KB";
        final String value_name = fileToOpen.getName()
            .replaceAll("\\.img\\.pg", "")
            .replaceAll("\\.vid\\.pg", "");

        final String value_lastModified
            = DateUtil.formatDate(
            new Date(fileToOpen.lastModified()),
            "yyyy/MM/dd HH:mm:ss"
        );
        // A LinkedHashMap keeps the rows in insertion order; the cast to HashMap does not change
        // the object, so buildPropertiesView still sees name, size, date.
        LinkedHashMap propertyMap = new LinkedHashMap();
        propertyMap.put(getString(R.string.name), value_name);
        propertyMap.put(getString(R.string.size), value_fileSize);
        propertyMap.put(getString(R.string.lastModified), value_lastModified);
        View propertyView = buildPropertiesView((HashMap) propertyMap);
        new StyledDialogBuilder(this)
            .setColor(themeColor)
            .setCustomViewWithPadding(propertyView, 16, 16, 16, 0)
            .setIcon(IconUtils.getIcon(
                this, MaterialDesignIconic.Icon.gmi_file))
            .setPositiveTextRes(android.R.string.ok)
            .setShowDivider(true)
            .show();
    }

    /**
     * Inflates one key/value row per map entry in iteration order and returns the filled
     * container.
     */
    private View buildPropertiesView(HashMap propertyMap) {
        ViewGroup propertyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.file_properties, null);
        for (Object item : propertyMap.keySet()) {
            String key = (String) item;
            View propertyItem = getLayoutInflater().inflate(R.layout.file_properties_item, propertyLayout, false);
            TextView title = propertyItem.findViewById(R.id.v_key);
            TextView value = propertyItem.findViewById(R.id.v_value);
            title.setText(key);
            value.setText((CharSequence) propertyMap.get(key));
            propertyLayout.addView(propertyItem);
        }
        return propertyLayout;
    }

    /**
     * Success shows a toast with the hidden count and may show an ad; failure shows the message.
     * Any folder event stored while hiding is handled now and then cleared.
     */
    void showHideResult(String errMsg, ArrayList selectedFiles) {
        AppLog.info(TAG, "showHideCompleteMsg " + errMsg);
        String msg = null;
        if (errMsg == null) {
            msg = getString(R.string.hide_success, selectedFiles.size());
        } else {
            msg = getString(R.string.operation_failed) + "\n" + errMsg;
        }
        if (errMsg == null) {
            showToastSuccess(msg);
        } else {
            showToastError(msg);
        }
        if (errMsg == null && AdUtil.isAdEligible(this)) {
            analytics.show("hide_file");
        }
        if (pendingMessageEvent != null) {
            handleHideTypeEvent(pendingMessageEvent);
            pendingMessageEvent = null;
        }
    }

    /**
     * Images can always be shared. Videos can be shared when they are off the micro SD card and
     * the hide file name format is not 1, or when they are on the card and adv hiding is off.
     */
    private boolean canShare() {
        boolean onMicroSdcard = folder.isOnMicroSdcard(this);
        return folder.isImgType()
            || (folder.isVidType()
            && !onMicroSdcard
            && prefs.getHideFileNameFormat().get() != 1)
            || (folder.isVidType()
            && onMicroSdcard && !isAdvHidingEnabled());
    }

    /**
     * Shows a warning-coloured confirmation; OK passes the same list to deleteFiles.
     */
    public void showConfirmDeleteDialog(final ArrayList selected) {
        AppLog.info(TAG, "showConfirmDeleteDialog: ");
        new StyledDialogBuilder(this)
            .setColorRes(R.color.msg_warn)
            .setTitleRes(R.string.delete)
            .setMessageRes(R.string.delete_selected)
            .setIcon(
                IconUtils.getDialogIcon(this, CommunityMaterial.Icon.cmd_delete))
            .setPositiveTextRes(android.R.string.ok)
            .setPositiveListener((dialog, which) -> onDeleteConfirmed(selected, dialog, which))
            .setNegativeTextRes(android.R.string.no)
            .setShowDivider(true)
            .show();
    }

    public void showConfirmUnhideDialog(final ArrayList selected) {
        AppLog.info(TAG, "showConfirmUnhideDialog: ");
        new StyledDialogBuilder(this)
            .setTitleRes(R.string.unhide)
            .setMessageRes(R.string.unhide_selected)
            .setIconRes(R.drawable.ic_eye_m)
            .setColor(themeColor)
            .setPositiveTextRes(android.R.string.ok)
            .setPositiveListener((dialog, which) -> onUnhideConfirmed(selected, dialog, which))
            .setNegativeTextRes(android.R.string.no)
            .setHighlightedButton(DialogInterface.BUTTON_POSITIVE)
            .setShowDivider(true)
            .show();
    }

    /**
     * The errors count comes from deleteFiles as total minus deleted; any error wins over the
     * success message.
     */
    void showDeleteResult(int deleted, int errors) {
        AppLog.info(TAG, "showDeleteCompleteMessage msg:" + deleted + ", " + errors);
        String msg = null;
        if (errors > 0) {
            msg = getString(R.string.operation_partial_failed, errors);
        } else {
            msg = getString(R.string.delete_success, deleted);
        }
        if (errors > 0) {
            showToastError(msg);
        } else {
            showToastSuccess(msg);
        }
    }

    /**
     * Sets the neutral button to flip the switcher to the new-folder form.
     */
    private void onMoveDialogShown(ViewSwitcher viewSwitcher, DialogInterface dialogInterface) {
        moveDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> viewSwitcher.showNext());
    }

    /**
     * Rating-first puts higher ratings earlier, then ties are broken by the sort code. An unknown
     * code, 0 included, returns 0, and because Collections.sort is stable the loaded order is kept
     * for those ties.
     */
    private static class SortByComparator implements Comparator {
        private final int sortBy;
        private final boolean sortByRatingFirst;

        public SortByComparator(int sortBy, boolean sortByRatingFirst) {
            AppLog.debug(TAG, "ComparatorSortBy: sortBy:" + sortBy
                + ", ratingFirst:" + sortByRatingFirst);
            this.sortBy = sortBy;
            this.sortByRatingFirst = sortByRatingFirst;
        }

        public int compareFiles(MediaFile mediaFile, MediaFile anotherMediaFile) {
            // Returns the rating difference directly, so a 5-star file comes before a 2-star file
            // (2 - 5 is negative).
            if (sortByRatingFirst && mediaFile.rating != anotherMediaFile.rating) {
                return anotherMediaFile.rating - mediaFile.rating;
            }
            int comparisonResult = 0;
            switch (sortBy) {
                case 1: {
                    // date ascending
                    if (mediaFile.dateTaken == null) {
                        return -1;
                    }
                    if (anotherMediaFile.dateTaken == null) {
                        return 1;
                    }
                    // The long difference is reduced to -1, 0 or 1 rather than cast to int, so
                    // large time gaps cannot overflow.
                    long diff = mediaFile.dateTaken.getTime() - anotherMediaFile.dateTaken.getTime();
                    if (diff > 0) {
                        comparisonResult = 1;
                    } else if (diff == 0) {
                        comparisonResult = 0;
                    } else {
                        comparisonResult = -1;
                    }
                    break;
                }
                case -1: {
                    // date descending
                    if (anotherMediaFile.dateTaken == null) {
                        return -1;
                    }
                    if (mediaFile.dateTaken == null) {
                        return 1;
                    }
                    long diff = (anotherMediaFile.dateTaken.getTime() - mediaFile.dateTaken.getTime());
                    if (diff > 0) {
                        comparisonResult = 1;
                    } else if (diff == 0) {
                        comparisonResult = 0;
                    } else {
                        comparisonResult = -1;
                    }
                    break;
                }
                case 2: {
                    // Code 2 compares the titles swapped, giving descending natural order; a null
                    // title sorts after the others.
                    if (anotherMediaFile.title == null) {
                        return -1;
                    }
                    if (mediaFile.title == null) {
                        return 1;
                    }
                    comparisonResult = NaturalOrderComparator.getInstance().compareNatural(anotherMediaFile.title, mediaFile.title);
                    break;
                }
                case -2: {
                    // Code -2 is ascending natural order, with null titles first.
                    if (mediaFile.title == null) {
                        return -1;
                    }
                    if (anotherMediaFile.title == null) {
                        return 1;
                    }
                    comparisonResult = NaturalOrderComparator.getInstance().compareNatural(mediaFile.title, anotherMediaFile.title);
                    break;
                }
                case 3: {
                    // Code 3 is smallest first; code -3 swaps the operands to put the largest
                    // first.
                    long diff = (mediaFile.fileSize - anotherMediaFile.fileSize);
                    if (diff > 0) {
                        comparisonResult = 1;
                    } else if (diff == 0) {
                        comparisonResult = 0;
                    } else {
                        comparisonResult = -1;
                    }
                    break;
                }
                case -3: {
                    long diff = (anotherMediaFile.fileSize - mediaFile.fileSize);
                    if (diff > 0) {
                        comparisonResult = 1;
                    } else if (diff == 0) {
                        comparisonResult = 0;
                    } else {
                        comparisonResult = -1;
                    }
                    break;
                }
            }
            return comparisonResult;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFiles(((MediaFile) o1), ((MediaFile) o2));
        }
    }

    /**
     * Reads activity.getFolderChoices on every call, so after loadFoldersForDialog replaces the
     * list a notifyDataSetChanged is enough to show it.
     */
    public static class FolderListAdapter extends BaseAdapter {

        private final MediaListActivity activity;

        public FolderListAdapter(MediaListActivity mediaListActivity) {
            this.activity = mediaListActivity;
        }

        @Override
        public int getCount() {
            return activity.getFolderChoices().size();
        }

        @Override
        public Object getItem(int position) {
            return activity.getFolderChoices().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycles the row view when one is passed in and inflates a new row only when needed.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.dialog_folder_list_item, parent, false);
            }
            Folder photoFolder = (Folder) getItem(position);

            ImageView iconView = (ImageView) ViewUtil.findView(view, R.id.v_icon);
            TextView folderName = (TextView) ViewUtil.findView(view, R.id.v_title);
            TextView fileCount = (TextView) ViewUtil.findView(view, R.id.v_subtitle);
            Glide.with(activity).asBitmap()
                .load(photoFolder.getThumbnailUri())
                .into(iconView);
            folderName.setText(photoFolder.displayName);
            // The count is turned into a string first, because setText with an int would be read
            // as a resource id.
            fileCount.setText("" + photoFolder.fileCount);

            return view;
        }
    }

    /**
     * Drives the selection toolbar: it builds the menu, switches selection mode on and off, and
     * sends each action to the activity's dialogs and operations.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.media_list_action_mode_menu, menu);
            List tintList = new ArrayList<>();
            tintList.add(new Triple(R.id.menu_rate, CommunityMaterial.Icon2.cmd_heart, -1));
            tintList.add(new Triple(R.id.menu_share, MaterialDesignIconic.Icon.gmi_share, -1));
            tintList.add(new Triple(R.id.menu_search_by_image, CommunityMaterial.Icon2.cmd_image_search, -1));
            tintMenuIcons(menu, tintList);
            selectionMode = true;
            mode.setTitle(R.string.pls_select);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            AppLog.info(TAG, "onPrepareActionMode: ");
            // Hide appears only in visible, non-favourite folders and not while
            // FolderListActivity.fakeModeActive is set. Rate, move and unhide need a hidden
            // folder; unhide and move also exclude the favourites folder.
            MenuItem hideMenuItem = menu.findItem(R.id.menu_hide);
            hideMenuItem.setVisible(
                folder.visible
                    && !(FolderListActivity.fakeModeActive)
                    && !folder.isFavFolder());
            MenuItem rateMenuItem = menu.findItem(R.id.menu_rate);
            rateMenuItem.setVisible(!folder.visible);
            MenuItem searchByImgMenuItem = menu.findItem(R.id.menu_search_by_image);
            searchByImgMenuItem.setVisible(!folder.visible && folder.isImgType());
            MenuItem unhideMenuItem = menu.findItem(R.id.menu_unhide);
            unhideMenuItem.setVisible(!folder.visible
                && !folder.isFavFolder());
            MenuItem editMenuItem = menu.findItem(R.id.menu_edit);
            editMenuItem.setVisible(folder.isImgType()
                && folder.visible);
            MenuItem copyEditMenuItem = menu.findItem(R.id.menu_copy_edit);
            copyEditMenuItem.setVisible(false);
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            // Delete is offered for rename-type folders or a writable micro SD card, never in the
            // favourites folder.
            deleteItem.setVisible((folder.hideType == 0 || microSdWritable)
                && !folder.isFavFolder());
            MenuItem moveItem = menu.findItem(R.id.menu_move);
            moveItem.setVisible(!folder.visible
                && !folder.isFavFolder());
            MenuItem shareItem = menu.findItem(R.id.menu_share);
            shareItem.setVisible(canShare());
            MenuItem setAsCoverItem = menu.findItem(R.id.menu_set_as_cover);
            // Set-as-cover needs a hidden folder that is either local or the favourites folder.
            setAsCoverItem.setVisible(!folder.visible
                && (folder.isLocalFolder() || folder.isFavFolder()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Select-all is handled before the empty check, so it works with nothing selected and
            // keeps the action mode open.
            if (item.getItemId() == R.id.menu_select_all) {
                AppLog.info(TAG, "menu_select_all");
                selectAll();
                return true;
            }
            ArrayList selected = getSelectedFiles();
            if (selected.isEmpty()) {
                AppLog.info(TAG, "no item selected. do nothing.");
                return true;
            }
            // The selection count goes to StatsUtil along with the action name.
            long size = selected.size();
            int menuId = item.getItemId();
            if (menuId == R.id.menu_hide) {
                AppLog.info(TAG, "menu_hide clicked");
                showHideDialog(selected);
                StatsUtil.track(MediaListActivity.this, "menu_medialist", "menu_hide", size);
            } else if (menuId == R.id.menu_unhide) {
                AppLog.info(TAG, "menu_unhide clicked");
                // Unhide proceeds unless, before Android 11 with the feature on and adv hiding
                // off, some selected file carries the pg tag; that case shows the
                // require-adv-hiding dialog instead.
                boolean canUnhide = true;
                if (!SystemUtil.isAndroid11OrLater()
                    && SystemUtil.isFeatureEnabled()
                    && !isAdvHidingEnabled()) {
                    // hidden files with the .pg tag need adv hiding to be restored here
                    canUnhide = !containsPgFile(selected);
                }
                if (canUnhide) {
                    showConfirmUnhideDialog(selected);
                } else {
                    showRequireAdvHidingDialog();
                }
                StatsUtil.track(MediaListActivity.this, "menu_medialist", "menu_unhide", size);
            } else if (menuId == R.id.menu_delete) {
                AppLog.info(TAG, "menu_delete clicked");
                showConfirmDeleteDialog(getSelectedFiles());
                StatsUtil.track(MediaListActivity.this, "menu_medialist", "menu_delete", size);
            } else if (menuId == R.id.menu_share) {
                AppLog.info(TAG, "menu_share clicked");
                shareSelectedFiles(getSelectedFiles(), false);

            } else if (menuId == R.id.menu_edit) {
                // Editing needs exactly one image; a content URI is sent with ACTION_EDIT and
                // read/write grants, and if no editor starts, the store page of a recommended
                // editor opens.
                if (getSelectedFiles().size() != 1) {
                    MaterialDialogUtil.showWarning(MediaListActivity.this, getString(R.string.only_one_select));
                    return true;
                }
                Photo photo = (Photo) getSelectedFiles().get(0);
                File imageFile = new File(photo.filePath);
                Uri photoUri = SystemUtil.getContentUri(MediaListActivity.this, imageFile);

                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    String type = "image/*";
                    intent.setDataAndType(photoUri, type);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, null));

                } catch (Throwable t) {
                    AppLog.error(TAG, "no editor found. recommend one", t);
                    SystemUtil.openInPlayStore(MediaListActivity.this, "com.aviary.android.feather");
                }

                StatsUtil.track(MediaListActivity.this, "menu_medialist", "menu_edit", size);
            } else if (menuId == R.id.menu_move) {
                showMoveDialog(getSelectedFiles());
            } else if (menuId == R.id.menu_property) {
                if (getSelectedFiles().size() != 1) {
                    MaterialDialogUtil.showWarning(MediaListActivity.this, getString(R.string.only_one_select));
                    return true;
                }
                MediaFile photo = (MediaFile) getSelectedFiles().get(0);
                showPropertiesDialog(photo);
            } else if (menuId == R.id.menu_rate) {
                AppLog.info(TAG, "menu_rate clicked");
                ArrayList selectedFiles = getSelectedFiles();
                showRatingDialog(selectedFiles);
            } else if (menuId == R.id.menu_set_as_cover) {
                AppLog.info(TAG, "menu_set_as_cover clicked");
                if (getSelectedFiles().size() != 1) {
                    MaterialDialogUtil.showWarning(MediaListActivity.this, getString(R.string.only_one_select));
                    return true;
                }
                MediaFile photo = (MediaFile) getSelectedFiles().get(0);
                setAsFolderCover(photo);
            } else if (menuId == R.id.menu_search_by_image) {
                AppLog.info(TAG, "menu_search_by_image clicked");
                if (getSelectedFiles().size() != 1) {
                    MaterialDialogUtil.showWarning(MediaListActivity.this, getString(R.string.only_one_select));
                    return true;
                }
                MediaFile photo = (MediaFile) getSelectedFiles().get(0);
                SimilarImagesActivity.start(MediaListActivity.this, new File(photo.filePath));
            } else {
                // Unrecognized items return without finishing; every handled action falls through
                // to mode.finish, which ends selection mode.
                return true;
            }
            mode.finish();
            return true;
        }

        /**
         * Turns selection mode off and redraws so the badges disappear; selectedPositions itself
         * is cleared by the next enterActionMode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionMode = false;
            mediaAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Turns files shared into the app with a send or send-multiple intent into hidden media, folder by
 * folder, while a progress screen is shown. setupNaviButtons resets the screen and checks storage,
 * then calls handleHideIntent. That method resolves each shared URI into a local file, a missing
 * path or a remote item, and stores the local files in mediaFiles. It then either asks for
 * confirmation or hides at once through hideRequestedFiles and hideFilesNow, which ends with
 * showHideResult and onHideFinished. The hiding flag and the stored preference mark a hide in
 * progress; a folder event that arrives during the run is held until the success dialog is
 * acknowledged.
 */
package com.elrerex.app.privacygallery;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.tool.util.IOUtil;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;

import app.ads.InterstitialAdHelper;
import toast.AlertUtil;
import app.bean.AvailabilityChecks;
import app.core.AdmobReadyEvent;
import app.core.AppPrefs;
import app.dao.MediaDao;
import dialog.StyledDialog;
import dialog.StyledDialogBuilder;
import com.afollestad.materialdialogs.DialogAction;
import app.log.AppLog;
import app.ui.AdUtil;
import app.ui.StorageUtil;
import app.dialog.IconUtils;
import app.dialog.MaterialDialogUtil;
import app.dialog.MinDurationTimer;
import app.dialog.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class HideHandler extends GalleryActivity {
    ProgressBar progressBar;
    View contentView;
    Button naviHomeButton;
    Button closeButton;
    TextView nameText;
    TextView pathText;
    InterstitialAdHelper adHelper;
    /**
     * Local files waiting to be hidden, set by handleHideIntent and read later from dialog
     * callbacks; hideFilesNow empties this same list while it works through the folders.
     */
    ArrayList mediaFiles;
    /**
     * Paths that resolved but are not regular files; only the first one is named in the result
     * message.
     */
    ArrayList nonExistingFiles;
    /**
     * Its "had uncomplete hide by share" flag is set to true when a hide starts. It is cleared
     * only after the success dialog's OK or after an error result, so it stays true if the run
     * never gets that far.
     */
    AppPrefs hideFlagPref;

    /**
     * True only while hideFilesNow is running its folder loop; handleBackKey reads it to show an
     * exit warning instead of leaving.
     */
    private boolean hiding;
    /**
     * Makes handleHideIntent act only once per activity instance, even if setupNaviButtons runs
     * again.
     */
    private boolean requestHandled = false;
    /**
     * Kept so that showConfirmHideDialog can dismiss an earlier copy before it builds a new one.
     */
    private MaterialStyledDialog confirmDialog;
    /**
     * Computed once in handleHideIntent. It decides both the advanced-hiding check in
     * onHideConfirmClick and the copy warning in hideRequestedFiles.
     */
    private boolean hasRemovableFiles;
    /**
     * Only the most recent folder event is kept. onShowSuccessOk replays it and then clears it.
     */
    private HM.FolderEvent pendingHideEvent;

    @Override
    protected boolean shouldUseBackCallback() {
        return true;
    }

    public void onEventMainThread(AdmobReadyEvent event) {
        AppLog.info("HideHandler", "AdmobSdkReadyEvent received, init InterstitialAd");
        adHelper.preload();
    }

    public void onEventMainThread(HM.FolderEvent event) {
        AppLog.debug("HideHandler", "onEventMainThread type:" + event.type + ", path:" + event.folderPath);

        // Events that arrive while the activity is not started are dropped, not queued.
        if (!isStarted()) { // ignore event if activity is not started!
            return;
        }

        pendingHideEvent = event;
    }

    /**
     * Returns true only when storage is present, writable and not low. Otherwise it shows exactly
     * one error dialog, checking read-only first, then unmounted, then low space.
     */
    private boolean checkStorage() {
        AppLog.debug("HideHandler", "checkSdcard");
        // Index 0 tells whether the card exists and index 1 whether it is writable.
        boolean[] storageState = SystemUtil.getStorageState();
        boolean sdCardExist = storageState[0];
        boolean isWritable = storageState[1];

        if (sdCardExist && !isWritable) {
            AppLog.debug("HideHandler", "checkSdcard -> SD CARD storage is readonly");
            showErrorDialog(R.string.sdcard_is_readonly);
        } else {

            if (!sdCardExist) {
                AppLog.debug("HideHandler", "checkSdcard -> SD CARD storage is unmounted");
                showErrorDialog(R.string.sdcard_unmount);
            } else if (StorageUtil.isLowStorage(this)) {
                AppLog.debug("HideHandler", "checkSdcard -> internal storage is full");
                showErrorDialog(R.string.sdcard_is_full);
            } else {

                return true;
            }
        }

        return false;
    }

    /**
     * Moves every file that shares the first file's parent folder from allFiles into output, so
     * calling it in a loop splits the list by folder. For example, [a/1, b/2, a/3] gives [a/1,
     * a/3] and leaves [b/2]; the next call takes [b/2]; a third call returns false because the
     * list is empty.
     */
    private boolean extractFolderFiles(ArrayList allFiles, ArrayList output) {
        // Output is cleared even when allFiles is empty, so the caller never sees the previous
        // folder's files.
        output.clear();
        if (allFiles.size() == 0)
            return false;
        String folderPath = ((MediaFile) allFiles.get(0)).getParentFolderPath();
        for (MediaFile mediaFile : (ArrayList<MediaFile>) allFiles) {
            if (mediaFile.getParentFolderPath().equals(folderPath)) {
                output.add(mediaFile);
            }
        }
        // Removing the extracted files is what makes the hideFilesNow loop end.
        allFiles.removeAll(output);
        AppLog.info("HideHandler", "extract " + output.size() + " files for " + folderPath);
        return output.size() > 0;
    }

    /**
     * Returns the last path segment, for example "Camera" for "/storage/emulated/0/DCIM/Camera",
     * and "" for a null or empty path.
     */
    private String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        return new File(filePath).getName();
    }

    /**
     * Stops at the first file that lies on secondary storage.
     */
    private boolean hasRemovableFile(ArrayList allFiles) {
        for (MediaFile mediaFile : (ArrayList<MediaFile>) allFiles) {
            if (StorageUtil.isPathOnSecondaryStorage(this, mediaFile.filePath)) {
                AppLog.debug("HideHandler", "file on removable sdcard:" + mediaFile.filePath);
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts each shared URI into preparedForHidingFiles, missingSourceFiles or the remote flag.
     * Because the flag is passed in as a boolean value, the caller must use the return value. A
     * failure on one URI is logged and that URI is skipped, so one bad entry does not stop the
     * rest.
     */
    private boolean handleMultipleFiles(ArrayList sharedPaths, boolean hasRemoteFiles, ArrayList preparedForHidingFiles, ArrayList missingSourceFiles) {
        boolean hasUnsupportedKeyError;
        for (Uri uri : (ArrayList<Uri>) sharedPaths) {
            // Reset for every URI, so a video decision never carries over to the next entry.
            hasUnsupportedKeyError = false;
            if (MediaDao.isVideoFile(this, uri)) {
                hasUnsupportedKeyError = true;
            } else {
                try {
                    MediaFile mediaFile = MediaDao.getPhotoFromUri(this, uri);
                    AppLog.debug("HideHandler", "handled as image");
                    if (mediaFile != null && mediaFile.filePath != null) {
                        // The existence check comes before the separator check, so a path that is
                        // not a regular file counts as missing, not as remote.
                        if (!new File(mediaFile.filePath).isFile()) {
                            missingSourceFiles.add(mediaFile.filePath);
                        } else if (mediaFile.filePath.startsWith(File.separator)) { //  /storage/emulated/0/xxx/yyy
                            preparedForHidingFiles.add(mediaFile);
                        } else {
                            hasRemoteFiles = true;
                        }
                    }
                } catch (SQLiteException e) {
                    AppLog.exception("HideHandler", e);

                    // A database error whose message mentions "video" sends the URI down the video
                    // lookup below.
                    if (e.getMessage() != null && e.getMessage().contains("video")) {
                        hasUnsupportedKeyError = true;
                    } else {
                        // Other lookup errors are recovered only for content URIs. The stream is
                        // copied into a new file so that the item still has a real path to hide;
                        // failures here are only logged.
                        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                            try {
                                AppLog.debug("HideHandler", "handleSingleFile: try save files as download then hide");
                                Photo downloadedPhoto = saveStreamAsDownload(getContentResolver().openInputStream(uri));
                                AppLog.debug("HideHandler", "handleSingleFile: photo: " + downloadedPhoto);
                                preparedForHidingFiles.add(downloadedPhoto);
                            } catch (IOException | SecurityException ex) {
                                AppLog.error("HideHandler", "handleSingleFile: ", ex);
                            }
                        }
                    }
                } catch (Throwable t) {
                    AppLog.exception("HideHandler", t);
                }
            }

            // Reached either when the media type is video or when the photo lookup failed with a
            // "video" message.
            if (hasUnsupportedKeyError) {
                AppLog.debug("HideHandler", "handled as video");
                try {
                    MediaFile videoFile = MediaDao.getVideoFromUri(this, uri);
                    if (videoFile != null && videoFile.filePath != null) {
                        if (!new File(videoFile.filePath).isFile()) {
                            missingSourceFiles.add(videoFile.filePath);
                        } else if (videoFile.filePath.startsWith(File.separator)) { // /storage/emulated/0/xxx/yyy
                            preparedForHidingFiles.add(videoFile);
                        } else {
                            hasRemoteFiles = true;
                        }
                    }
                } catch (Throwable t) {
                    AppLog.exception("HideHandler", t);
                }
            }
        }
        return hasRemoteFiles;
    }

    /**
     * Same classification as handleMultipleFiles, for a single URI. It differs in three ways: any
     * Throwable from the photo lookup is caught, not just database errors; a failed stream copy
     * also shows a toast; and an exception from the video lookup below is not caught in this
     * method.
     */
    private boolean handleSingleFile(Uri rawFileUri, boolean hasRemoteFiles, ArrayList mediaFiles, ArrayList missingSourceFiles) {
        boolean isVideoStuff = false;
        if (MediaDao.isVideoFile(this, rawFileUri)) {
            isVideoStuff = true;
        } else {
            try {
                MediaFile mediaFile = MediaDao.getPhotoFromUri(this, rawFileUri);
                AppLog.debug("HideHandler", "handled as image");
                if (mediaFile != null && mediaFile.filePath != null) {
                    if (!new File(mediaFile.filePath).isFile()) {
                        missingSourceFiles.add(mediaFile.filePath);
                    } else if (mediaFile.filePath.startsWith(File.separator)) { //  /storage/emulated/0/xxx/yyy
                        mediaFiles.add(mediaFile);
                    } else {
                        hasRemoteFiles = true;
                    }
                }
            } catch (Throwable t) {
                AppLog.exception("HideHandler", t);
                if (t.getMessage() != null && t.getMessage().contains("video")) {
                    isVideoStuff = true;
                } else {
                    if (ContentResolver.SCHEME_CONTENT.equals(rawFileUri.getScheme())) {
                        try {
                            AppLog.debug("HideHandler", "handleSingleFile: try save files as download then hide");
                            Photo downloadedPhoto = saveStreamAsDownload(getContentResolver().openInputStream(rawFileUri));
                            AppLog.debug("HideHandler", "handleSingleFile: photo: " + downloadedPhoto);
                            mediaFiles.add(downloadedPhoto);
                        } catch (IOException e) {
                            AppLog.error("HideHandler", "handleSingleFile: ", e);
                            showToastError(e.getMessage());
                        } catch (SecurityException e) {
                            AppLog.error("HideHandler", "handleSingleFile: security issue.", e);
                            showToastError(e.getMessage());
                        }
                    }
                }
            }
        }

        if (isVideoStuff) {
            AppLog.debug("HideHandler", "handled as video");
            MediaFile videoFile = MediaDao.getVideoFromUri(this, rawFileUri);
            if (videoFile != null && videoFile.filePath != null) {
                if (!new File(videoFile.filePath).isFile()) {
                    missingSourceFiles.add(videoFile.filePath);
                } else if (videoFile.filePath.startsWith(File.separator)) { // /storage/emulated/0/xxx/yyy
                    mediaFiles.add(videoFile);
                } else {
                    hasRemoteFiles = true;
                }
            }
        }
        return hasRemoteFiles;
    }

    /**
     * Hides the stored files. When files sit on removable storage in file storage mode, it first
     * asks the user to acknowledge copying.
     */
    private void hideRequestedFiles() {
        AppLog.debug("HideHandler", "hideRequestedFiles: ");

        // Also reached after an earlier run, because hideFilesNow empties this list.
        if (mediaFiles == null || mediaFiles.size() == 0) {
            showToastError(getString(R.string.no_items));
            return;
        }

        // If using public storage on removable sdcard -> request acknowledge from user to copy before hide
        if (HM.isStorageModeFile(this) && hasRemovableFiles) {
            showCopyBeforeHideWarning(mediaFiles, nonExistingFiles);
            return;
        }

        hideFilesNow(mediaFiles, nonExistingFiles);
    }

    /**
     * The confirm dialog is built with autoDismiss(false), so it stays open when the
     * advanced-hiding requirement is shown. It closes only after hideRequestedFiles returns.
     */
    private void onHideConfirmClick(MaterialStyledDialog dialogHandle, DialogAction dialogAction) {
        AppLog.debug("HideHandler", "clicked hide dialog");

        // On API levels above 28, files on removable storage need advanced hiding enabled before
        // they can be hidden.
        if (hasRemovableFiles && AvailabilityChecks.isAboveApi28() && !isAdvHidingEnabled()) {
            showRequireAdvHidingDialog();
            return;
        }

        hideRequestedFiles();
        dialogHandle.dismiss();
    }

    private void onHideCancelClick(MaterialStyledDialog dialogHandle, DialogAction dialogAction) {
        AppLog.debug("HideHandler", "onClick: pressed no.");
        dialogHandle.dismiss();
        finish();
    }

    /**
     * The success dialog cannot be cancelled, so this OK handler is the normal way the run
     * completes. It clears the in-progress flag, may show an interstitial ad and replays a held
     * folder event.
     */
    private void onShowSuccessOk(DialogInterface dialog, int which) {
        AppLog.debug("HideHandler", "clicked hide dialog");
        hideFlagPref.getHadUncompleteHideByShare().put(false);

        if (AdUtil.isAdEligible(this)) {
            adHelper.show("hide_by_share");
        }

        if (pendingHideEvent != null) {
            handleHideTypeEvent(pendingHideEvent);
            pendingHideEvent = null;
        }
    }

    /**
     * Copies the stream into the public Downloads folder under a randomized .jpg name. It then
     * wraps the copy as a Photo, so that content URIs without a usable file path can still be
     * hidden.
     */
    private Photo saveStreamAsDownload(InputStream input) throws IOException {
        File tmp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), IOUtil.randomizedName("jpg"));
        IOUtil.copyStreamToFile(input, tmp);
        return Photo.fromFile(tmp);
    }

    /**
     * If building or showing the dialog fails, a toast is shown instead, and the in-progress
     * preference keeps the value hideFilesNow gave it.
     */
    protected void showHideSuccess(String message) {
        try {
            StyledDialogBuilder builder = new StyledDialogBuilder(this)
                    .setMessage(message)
                    .setIcon(IconUtils.getIcon(this, MaterialDesignIconic.Icon.gmi_check))
                    .setPositiveTextRes(android.R.string.ok)
                    .setPositiveListener((d, i) -> onShowSuccessOk(d, i))
                    .highlightPositiveButton()
                    .setCancelable(false)
                    .setShowDivider(false);

            StyledDialog dialog = builder.show();
            MaterialDialogUtil.INSTANCE.animateScaleIn(dialog.view);
        } catch (Throwable t) {
            AppLog.error("HideHandler", "showHideSuccess: Failed to show confirm dialog.", t);
            showToastError(getString(R.string.hide_proc_was_interrupted));
            return;
        }
    }

    void setFolderPath(String folderPath) {
        nameText.setText(getFileName(folderPath));
        pathText.setText(folderPath);
    }

    @Override
    protected void handleBackKey() {
        if (hiding) {
            AlertUtil.exitWarningDialog(this, getString(R.string.exit_warning)).show();
        } else {
            pressBackKey();
        }
    }

    @Override
    protected void onRequireAdvHidingDeclined() {
        AppLog.debug("HideHandler", "onDenyAdvHidingDialog: ");
        finish();
    }

    @Override
    protected void onSdcardUriGranted(Uri uri) {
        AppLog.debug("HideHandler", "afterActivityResult_microSdcardPermission: " + uri.toString());
        showToastSuccess(getString(R.string.success) + ": " + getString(R.string.enable, getString(R.string.adv_hiding)));

        showConfirmHideDialog();
    }

    /**
     * Reverses the loading state set in setupNaviButtons by showing the result content and both
     * navigation buttons.
     */
    void onHideFinished() {
        AppLog.debug("HideHandler", "after hide");
        naviHomeButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    void retryHide() {
        dontExistOnLeaveThisTime();
    }

    /**
     * Hides both buttons and shows the progress bar until onHideFinished. pathText holds a "..."
     * placeholder until setFolderPath names the first folder. The intent is processed only if
     * checkStorage passes.
     */
    void setupNaviButtons() {
        naviHomeButton.setVisibility(View.GONE);
        naviHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("HideHandler", "Clicked navi home button");
                Intent intent = new Intent(HideHandler.this, FolderListActivity_.class);
                startActivity(intent);
                finish();
            }
        });

        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("HideHandler", "onClick: v_close");
                finish();
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        pathText.setText("...");

        if (checkStorage()) {
            handleHideIntent();
        }
    }

    void handleHideIntent() {
        AppLog.info("HideHandler", "handleHideFromGalleryRequest()");
        Intent intent = getIntent();

        // Only send and send-multiple actions are handled, and only the first time.
        if (requestHandled || intent == null || (!Intent.ACTION_SEND.equals(intent.getAction()) && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            return;
        }

        AppLog.debug("HideHandler", "handleHideFromGalleryRequest action:" + intent.getAction());
        requestHandled = true;
        boolean hasRemoteFiles = false;
        ArrayList mediaFiles = new ArrayList();
        ArrayList missingSourceFiles = new ArrayList();

        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            AppLog.debug("HideHandler", "received single hide file");
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // The remote flag comes back through the return value because a boolean
                    // argument cannot be changed in place.
                    hasRemoteFiles = handleSingleFile(uri, hasRemoteFiles, mediaFiles, missingSourceFiles);
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            AppLog.debug("HideHandler", "received multi hide files");
            ArrayList<Uri> sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (sharedUris != null) {
                hasRemoteFiles = handleMultipleFiles(sharedUris, hasRemoteFiles, mediaFiles, missingSourceFiles);
            }

        } else {
            AppLog.warning("HideHandler", "not supported hide intent");
            flushLogs();
            finish();
            return;
        }

        // Remote items only produce a toast; any local files in the same request are still hidden.
        if (hasRemoteFiles) {
            AppLog.debug("HideHandler", "handleHideFromGalleryRequest: has non local media files in request.");
            showToastError(getString(R.string.not_support_non_local_files));
        }

        // With no local files, the result is shown at once. Missing paths, if any, produce the
        // "can't read" error; otherwise a success with a count of 0 is shown.
        if (mediaFiles.size() == 0) {
            AppLog.verbose("HideHandler", "no items be shared for hiding");
            showHideResult(null, 0, missingSourceFiles);
            SystemClock.sleep(1000L);
            onHideFinished();
            return;
        }

        this.mediaFiles = mediaFiles;
        this.nonExistingFiles = missingSourceFiles;
        // Must be set before hideRequestedFiles or the confirm dialog runs, since both read it.
        this.hasRemovableFiles = hasRemovableFile(mediaFiles);

        // From Android 11, hiding needs all-files access; without it, the run ends with a toast
        // and the result screen.
        if (SystemUtil.isAndroid11OrLater()) {
            AppLog.debug("HideHandler", "handleHideFromGalleryRequest: sdk >=31");
            if (!Environment.isExternalStorageManager()) {
                showToastError(getString(R.string.no_permission_warn));
                onHideFinished();
                return;
            }

            hideRequestedFiles();

        } else if (!isAdvHidingEnabled() && needsSdcardPermission()) {
            AppLog.debug("HideHandler", "handleHideFromGalleryRequest: can have adv hiding");
            showConfirmHideDialog();
        } else {
            hideRequestedFiles();
        }
    }

    /**
     * Runs one hide per parent folder and reports a combined result. This list is consumed in the
     * process.
     */
    void hideFilesNow(ArrayList mediaFiles, ArrayList nonExistingFiles) {
        AppLog.debug("HideHandler", "hide " + mediaFiles.size() + ", nonExistingFiles:" + nonExistingFiles.size());
        hideFlagPref.getHadUncompleteHideByShare().put(true);
        hiding = true;

        ArrayList subFiles = new ArrayList();
        // Taken before the loop empties the list, so it counts every requested file, whatever each
        // folder's outcome. The same total is logged with each folder's analytics event.
        int successCount = mediaFiles.size();
        // Stays true until a folder hides without an exception, so if the first folder fails, the
        // next one is still passed as the first.
        boolean firstHiding = true;
        String errorMsg = null;
        // Example: files from two folders give two passes, each updating the folder name and path
        // on screen before hiding.
        while (this.extractFolderFiles(mediaFiles, subFiles)) {
            Folder folder = new Folder();
            folder.origFolderPath = ((MediaFile) subFiles.get(0)).getParentFolderPath();
            folder.visible = true;

            setFolderPath(folder.origFolderPath);

            try {
                // Created before the hide and waited on after the analytics call, so the wait
                // covers both.
                MinDurationTimer timer = new MinDurationTimer(5000L);
                HM.getInstance(this).hideFolderFiles(this, folder, subFiles, firstHiding);
                firstHiding = false;
                AppLog.debug("HideHandler", "hide folder complete. " + folder);

                Bundle params = new Bundle();
                params.putInt("quantity", successCount);
                getFirebaseAnalytics().logEvent(Cons.hideSharedFileKey, params);
                timer.waitMinimum();
            } catch (Throwable t) {
                // Only the last failure's message is kept, and a later successful folder does not
                // clear it.
                errorMsg = t.getMessage();
                AppLog.exception("HideHandler", t);
                if (errorMsg != null) {
                    showToastError(errorMsg);
                }
            }
        }

        hiding = false;
        AppLog.debug("HideHandler", "Done try hiding all shared photos/videos");

        showHideResult(errorMsg, successCount, nonExistingFiles);
        SystemClock.sleep(1000L);
        onHideFinished();
    }

    /**
     * Dismisses any earlier copy first, so repeated calls, such as after the card permission is
     * granted, leave one dialog showing.
     */
    public void showConfirmHideDialog() {
        AppLog.debug("HideHandler", "showConfirmHideDialog: ");
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        View confirmView = createHideDialogContent(getString(R.string.hide_selected));

        confirmDialog = new MaterialStyledDialog.Builder(this)
                .setTitle(R.string.hide)
                .setCustomView(confirmView)
                .setIcon(R.drawable.ic_ghost_m)
                .withIconAnimation(false)
                .setDialogRoundCorner(true)
                .autoDismiss(false)
                .setPositiveText(android.R.string.ok)
                .onPositive((d, a) -> onHideConfirmClick(d, a))
                .setNegativeText(android.R.string.no)
                .onNegative((d, a) -> onHideCancelClick(d, a))
                .setHighlightBtn(DialogAction.POSITIVE)
                .setCancelable(false)
                .build();

        confirmDialog.showIfOkay();
    }

    /**
     * Continuing hides the files as they are; cancelling closes the activity without hiding
     * anything.
     */
    void showCopyBeforeHideWarning(ArrayList mediaFiles, ArrayList nonExistingFiles) {
        AppLog.debug("HideHandler", "showCopyBeforeHideWarning");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.warn_copy_before_hide));
        alertDialogBuilder.setPositiveButton(R.string.continue_anyway,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideFilesNow(mediaFiles, nonExistingFiles);
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Chooses the message by priority: a hide error first, then missing files (naming only the
     * first path), then success with the count. For example, no error, no missing files and 3
     * files give the success text formatted with 3.
     */
    void showHideResult(String errorMsg, int successCount, ArrayList nonExistingFiles) {
        boolean errorFlag = false;

        String message = null;
        if (errorMsg != null) {
            errorFlag = true;
            message = getString(R.string.operation_failed) + "\n" + errorMsg;
        } else {
            if (nonExistingFiles != null && nonExistingFiles.size() > 0) {
                errorFlag = true;
                message = getString(R.string.file_cant_read) + " - " + nonExistingFiles.get(0) + "...";
            } else {
                message = getString(R.string.hide_success, successCount);
            }
        }

        // Error results clear the in-progress flag right away, because no success dialog will be
        // shown to clear it.
        if (errorFlag) {
            showToastError(message);
            hideFlagPref.getHadUncompleteHideByShare().put(false);
        } else {
            showHideSuccess(message);
        }
    }
}

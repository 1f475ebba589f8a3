/*
 * Turns a selection of media files into Android share intents. shareSelectedPhotos converts each
 * MediaFile to a File by its path and picks a route by the share target number. The route is a
 * system chooser for all files, a single-file share to one fixed app package, or the first
 * installed package from a fixed list. Files are exposed as FileProvider content URIs, with read
 * permission granted on the intent. A subclass fills in the activity and the toast notifier before
 * any share runs.
 */
package app.bean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.dialog.SystemUtil;

import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.model.MediaFile;

import app.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ShareHelper {
    Activity activity;
    ToastBeanBase notifier;


    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";
    private boolean isAppInstalled(String appPkg) {
        // An empty package name counts as not installed, without querying the system.
        return TextUtils.isEmpty(appPkg) ? false : SystemUtil.isInstalled(this.activity, appPkg);
    }

    public static Uri getFileUri(Activity context, String path) {
        // The authority must match a FileProvider declared for the app, and the path must lie
        // under one of that provider's configured roots, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.elrerex.app.privacygallery.provider", new File(path));
    }


    private void shareToFirstInstalled(List<File> filesToSend, String[] appOrder) {
        String shareToPackage = null;
        // Packages are tried in array order and the first installed one wins; if none is
        // installed, an error toast is shown and nothing is shared.
        for (String pkg : appOrder) {
            if (SystemUtil.isInstalled(activity, pkg)) {
                shareToPackage = pkg;
                break;
            }
        }
        if (shareToPackage != null) {
            sharePhotoFiles(activity, filesToSend, shareToPackage);
        } else {
            this.notifier.showErrorToast(activity.getString(R.string.no_app_installed));
        }
    }

    public static void sharePhotoFiles(Activity context, List<File> filesToSend, String packageToTarget) {
        // Null or empty input only logs a warning.
        if (filesToSend == null || filesToSend.size() == 0) {
            AppLog.warn("ShareUtil", "sharePhotoFiles: no filesToSend");
            return;
        }

        boolean multipleItems = filesToSend.size() > 1;
        Intent sendIntent = new Intent();
        // One file uses ACTION_SEND with a single Uri extra; two or more use ACTION_SEND_MULTIPLE
        // with a list extra, as those actions expect.
        sendIntent.setAction(multipleItems ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // With a package set, the chooser offers only that app's matching activities; with null or
        // empty, it offers every app that accepts images.
        if (!TextUtils.isEmpty(packageToTarget)) {
            sendIntent.setPackage(packageToTarget);
        }
        // Lets the receiving app read the content URIs without holding file access itself.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("image/*");

        ArrayList<Uri> uris = new ArrayList();
        for (File file : filesToSend) {
            uris.add(getFileUri(context, file.getAbsolutePath()));
        }
        if (multipleItems) {
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            sendIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        try {
            // A failure to start the chooser is logged and not rethrown.
            context.startActivity(Intent.createChooser(sendIntent, null));
        } catch (Throwable t) {
            AppLog.error("ShareUtil", "sharePhotoFiles: failed to share", t);
        }
    }

    public static void shareToInstagram(Activity context, File file) {

        Intent intent = new Intent();

        intent.setPackage("com.instagram.android");
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file.getAbsolutePath()));
        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Throwable t) {
            AppLog.error("ShareUtil", "shareToInstagram: failed to share", t);
            // Unlike the generic share, failures here also show the exception message as an error
            // toast.
            ToastBeanThreadSafe.create(context).showErrorToast(t.getMessage());
        }
    }

    public static void shareToWeChat(Activity context, File file) {
        Intent intent = new Intent();

        // An explicit component targets one activity directly without a chooser; if it cannot be
        // started, the exception reaches the caller.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));

        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file.getAbsolutePath()));
        context.startActivity(intent);
    }

    public void shareSelectedPhoto(MediaFile mf, int shareTarget) {
        ArrayList<MediaFile> selectedPhotos = new ArrayList();
        selectedPhotos.add(mf);
        this.shareSelectedPhotos(selectedPhotos, shareTarget);
    }

    public void shareSelectedPhotos(ArrayList<MediaFile> selectedPhotos, int shareTarget) {
        this.shareSelectedPhotosAsFile(selectedPhotos, shareTarget);
    }

    protected void shareSelectedPhotosAsFile(ArrayList<MediaFile> selectedPhotos, int shareTarget) {
        AppLog.debug("ShareUtil", "shareSelectedPhotosAsFile: target:" + shareTarget);

        List<File> filesToSend = new ArrayList();

        for(MediaFile mf: selectedPhotos){
            filesToSend.add(new File(mf.filePath));
        }

        switch(shareTarget) {
            case 0:
            default:
                // Targets 0 and 2, and any unknown number, open the generic chooser with all
                // files.
                sharePhotoFiles(this.activity, filesToSend, null);
                break;
            case 1:
                // App-specific targets send only the first file and show a toast when more were
                // selected; an empty selection does nothing.
                if (filesToSend.size() > 0) {
                    if (this.isAppInstalled("com.tencent.mm")) {
                        shareToWeChat(this.activity, filesToSend.get(0));
                        if (filesToSend.size() > 1) {
                            this.notifier.showToast(R.string.share_one_once);
                        }
                    } else {
                        this.notifier.showErrorToast(this.activity.getString(R.string.no_app_installed));
                    }
                }
                break;
            case 2:
                sharePhotoFiles(this.activity, filesToSend, null);
                break;
            case 3:
                if (filesToSend.size() > 0) {
                    if (this.isAppInstalled("com.instagram.android")) {
                        shareToInstagram(this.activity, filesToSend.get(0));
                        if (filesToSend.size() > 1) {
                            this.notifier.showToast(R.string.share_one_once);
                        }
                    } else {
                        this.notifier.showErrorToast(this.activity.getString(R.string.no_app_installed));
                    }
                }
                break;
            case 4:
                // Two packages tried in order; the second is used only when the first is missing.
                String[] appOrder = new String[]{FACEBOOK_PACKAGE, FACEBOOK_LITE_PACKAGE};
                this.shareToFirstInstalled(filesToSend, appOrder);
        }
        // Logged on every path, including when nothing was started.
        AppLog.debug("ShareUtil", "shareSelectedPhotosAsFile: started share activity.");
    }
}

/*
 * Deletes MediaStore entries for the image and video paths kept by ImageStoreDAO and
 * VideoStoreDAO. For each media kind, the stored paths are read and any whose files no longer
 * exist are stripped out. Those missing paths are reported through a HiddenFilesGoneEvent and
 * configHelper. The remaining paths are mapped to MediaStore ids, which are deleted in one call.
 * onStartCommand starts a RemovalThread unless the current one's running flag is set. Failures in
 * the cleaning methods are logged and reported instead of thrown.
 */
package com.elrerex.app.privacygallery.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrerex.app.privacygallery.data.MediaStoreHelper;
import app.dao.ImageStoreDAO;
import app.dao.VideoStoreDAO;
import app.core.HiddenFilesGoneEvent;
import app.log.CrashReporter;
import app.log.CrashHandler;
import app.log.AppLog;
import com.elrerex.tool.util.ArrayHelper;
import com.elrerex.tool.util.ConfigHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class MediaRemovalService extends Service {

    /**
     * Shared by all instances. When true, paths found missing are also deleted from ImageStoreDAO
     * or VideoStoreDAO; otherwise they are only posted as an event and passed to configHelper.
     */
    public static boolean deleteFromConfig = false;

    @Bean
    ConfigHelper configHelper;

    /**
     * Returned from every onBind call, whatever the intent.
     */
    MediaRemovalBinder binder = new MediaRemovalBinder(this);

    /**
     * The current removal thread; a Thread can be started only once, so each start makes a new one.
     */
    RemovalThread removalThread = new RemovalThread(this);

    public MediaRemovalService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("MediaRemovalService", "onStartCommand");

        // a null intent means the system restarted the service; only explicit starts run the task
        if (intent != null) {
            AppLog.debug("MediaRemovalService", "explict call from start service");

            // A start that arrives while a removal is in progress is ignored rather than queued.
            if (removalThread.running) {
                AppLog.warn("MediaRemovalService", "Removal task is running... skip.");
            } else {
                AppLog.debug("MediaRemovalService", "Start removal task...");
                try {
                    removalThread = new RemovalThread(this);
                    removalThread.start();
                } catch (Throwable e) {
                    AppLog.debug("MediaRemovalService", "start media removal thread failed.", e);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. Such a restart
        // normally carries a null intent, which the check above skips.
        return START_STICKY;
    }

    final void cleanVideoMediastore(Context context) {
        AppLog.debug("MediaRemovalService", "cleanMediastoreNewVideoRecords");
        long vidIds[];

        try {
            // Lookup and deletion share one try, so an IOException while reading the DAO paths
            // skips deletion entirely and is reported like any other failure.
            vidIds = getVideoMediaIds(context);
            AppLog.debug("MediaRemovalService", "delete mediastore videos " + ArrayHelper.join(vidIds));

            // The array is empty when every hidden video is either missing on disk or unknown to
            // MediaStore, and then the delete call is skipped.
            if (vidIds != null && vidIds.length > 0) {
                AppLog.debug("MediaRemovalService", "delete result: " + MediaStoreHelper.deleteVideos(context, vidIds));
            }
        } catch (Throwable e) {
            AppLog.error("MediaRemovalService", e);
            CrashReporter.report("clean newly added video mediastore records fail", e);
            CrashHandler.flush();
        }
    }

    /**
     * Delegates entirely to MediaStoreHelper; any Throwable is logged, reported and flushed
     * instead of reaching the caller.
     */
    public void cleanNewVideoRecords(Context context) {
        try {
            MediaStoreHelper.cleanNewVideoRecords(context);
        } catch (Throwable e) {
            AppLog.error("MediaRemovalService", e);
            CrashReporter.report("clean newly added video mediastore records fail", e);
            CrashHandler.flush();
        }
    }

    /**
     * Unlike the other cleaners, a failure here is logged and flushed but not sent to
     * CrashReporter.
     */
    public void deleteVideoRecords(Context context) {
        try {
            MediaStoreHelper.deleteVideoRecords(context);
        } catch (Throwable e) {
            AppLog.error("MediaRemovalService", e);
            CrashHandler.flush();
        }
    }

    /**
     * Example: of three stored paths, one has no file and one has no MediaStore row, so getVideoId
     * returns -1 for it. The result is an array with a single id.
     */
    private long[] getVideoMediaIds(Context context) throws IOException {
        ArrayList<Long> vidIdList = new ArrayList<Long>();

        ArrayList<String> hiddenVideoList = getHiddenVideoPaths();

        ArrayList<String> hiddenList = removeMissingVideoPaths(hiddenVideoList);

        long id;
        for (String fp : hiddenList) {
            id = MediaStoreHelper.getVideoId(context, fp);

            // -1 means the path has no MediaStore row, so there is nothing to delete for it.
            if (id != -1) {
                vidIdList.add(id);
            }
        }

        AppLog.debug("MediaRemovalService", "to be deleted videos # " + vidIdList.size());
        long[] ids = ArrayHelper.toLongArray(vidIdList);

        return ids;

    }

    /**
     * Same flow as cleanVideoMediastore, but using ImageStoreDAO paths and
     * MediaStoreHelper.deleteImages.
     */
    final void cleanNewImageRecords(Context context) {
        AppLog.debug("MediaRemovalService", "cleanMediastoreNewImageRecords");
        long imgIds[];

        try {
            imgIds = getImageMediaIds(context);
            AppLog.debug("MediaRemovalService", "delete mediastore imgs " + ArrayHelper.join(imgIds));

            if (imgIds != null && imgIds.length > 0) {
                AppLog.debug("MediaRemovalService", "delete result: " + MediaStoreHelper.deleteImages(context, imgIds));
            }
        } catch (Throwable e) {
            AppLog.error("MediaRemovalService", e);
            CrashReporter.report("clean newly added img mediastore records fail", e);
            CrashHandler.flush();
        }

    }

    private long[] getImageMediaIds(Context context) throws IOException {
        ArrayList<Long> imgIdList = new ArrayList<Long>();

        ArrayList<String> hiddenImgList = getHiddenImagePaths();

        ArrayList<String> hiddenList = removeMissingImagePaths(hiddenImgList);

        long id;
        for (String fp : hiddenList) {
            id = MediaStoreHelper.getImageId(context, fp);

            if (id != -1) {
                imgIdList.add(id);
            }
        }

        AppLog.debug("MediaRemovalService", "to be deleted img # " + imgIdList.size());
        long[] ids = ArrayHelper.toLongArray(imgIdList);

        return ids;

    }

    /**
     * Edits and returns the given list, keeping only paths that name an existing regular file.
     * Directories count as missing because isFile is used.
     */
    private ArrayList<String> removeMissingImagePaths(
            ArrayList<String> filePaths) {
        AppLog.debug("MediaRemovalService", "cleanImgIfDoesnotExist");

        String path;
        ArrayList<String> nonExistings = new ArrayList<String>();

        // Walking from the end lets remove(i) run without shifting the entries still to be
        // visited.
        for (int i = filePaths.size() - 1; i > -1; i--) {
            path = filePaths.get(i);

            if (TextUtils.isEmpty(path) || !(new File(path)).isFile()) {
                AppLog.debug("MediaRemovalService", "remove non-exist file record in cfg." + path);
                // Empty or null paths are dropped from the list but not reported as missing, since
                // they name no file.
                if (!TextUtils.isEmpty(path)) {
                    nonExistings.add(path);
                }
                filePaths.remove(i);
            }

        }

        if (nonExistings.size() > 0) {

            try {
                // Only the first missing path goes into the event, however many were found.
                EventBus.getDefault().post(new HiddenFilesGoneEvent(nonExistings.get(0)));

                if (deleteFromConfig) {
                    AppLog.debug("MediaRemovalService", "delete non-existing items in cfg.");
                    ImageStoreDAO.getInstance().deleteRecords(nonExistings);
                }
            } catch (IOException e) {
                AppLog.debug("MediaRemovalService", "failed to delete non-exist item f" + nonExistings.size(), e);
            }

            // This call sits outside the try, so configHelper still receives the missing paths
            // when the DAO delete throws.
            configHelper.removeMissing(getApplicationContext(), nonExistings);
        }

        return filePaths;
    }

    private ArrayList<String> removeMissingVideoPaths(
            ArrayList<String> filePaths) {
        AppLog.debug("MediaRemovalService", "cleanVidIfDoesnotExist");

        String path;
        ArrayList<String> nonExistings = new ArrayList<String>();

        // Same backward walk as removeMissingImagePaths, so each remove(i) leaves unvisited
        // indexes unchanged.
        for (int i = filePaths.size() - 1; i > -1; i--) {
            path = filePaths.get(i);

            if (TextUtils.isEmpty(path) || !(new File(path)).isFile()) {
                AppLog.debug("MediaRemovalService", "remove non-exist file record in cfg." + path);
                if (!TextUtils.isEmpty(path)) {
                    nonExistings.add(path);
                }
                filePaths.remove(i);
            }
        }

        if (nonExistings.size() > 0) {
            try {
                EventBus.getDefault().post(new HiddenFilesGoneEvent(nonExistings.get(0)));

                if (deleteFromConfig) {
                    AppLog.debug("MediaRemovalService", "delete non-existing items in cfg.");
                    VideoStoreDAO.getInstance().deleteRecords(nonExistings);
                }
            } catch (IOException e) {
                AppLog.debug("MediaRemovalService", "failed to delete non-exist item #" + nonExistings.size(), e);
            }

            // Runs even after an IOException from VideoStoreDAO, because it sits outside the try.
            configHelper.removeMissing(getApplicationContext(), nonExistings);
        }


        return filePaths;
    }

    /**
     * The list returned here is the one removeMissingImagePaths later edits in place.
     */
    private ArrayList<String> getHiddenImagePaths() throws IOException {
        AppLog.debug("MediaRemovalService", "getHiddenImgPaths");
        ArrayList<String> filePaths = ImageStoreDAO.getInstance().getPaths();
        return filePaths;
    }

    private ArrayList<String> getHiddenVideoPaths() throws IOException {
        AppLog.debug("MediaRemovalService", "getHiddenVidPaths");
        ArrayList<String> filePaths = VideoStoreDAO.getInstance().getPaths();
        return filePaths;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts the service through the AndroidAnnotations-generated MediaRemovalService_ using the
     * application context. onStartCommand then decides whether a new RemovalThread runs.
     */
    public static void startRemovalTask(Context context) {
        MediaRemovalService_.intentBuilder(context.getApplicationContext()).start();
    }

}

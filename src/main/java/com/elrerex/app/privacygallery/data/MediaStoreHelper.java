package com.elrerex.app.privacygallery.data;

import android.content.Context;

import app.dao.MediaDao;
import app.dao.VideoStoreDAO;
import app.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Media-store look-ups and deletes by file path and by id, over {@link MediaDao}.
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    public static long getImageId(Context context, String path) {
        return MediaDao.getImageIdByPath(context, path);
    }

    public static long getVideoId(Context context, String path) {
        return MediaDao.getVideoIdByPath(context, path);
    }

    public static boolean deleteImages(Context context, long[] ids) {
        return MediaDao.deleteImages(context, box(ids));
    }

    public static boolean deleteVideos(Context context, long[] ids) {
        return MediaDao.deleteVideos(context, box(ids));
    }

    /**
     * Deletes the media-store rows the scanner added again for hidden videos whose files exist.
     */
    public static boolean cleanNewVideoRecords(Context context) throws IOException {
        return deleteVideoRows(context, true);
    }

    /**
     * Deletes the media-store rows of every hidden video path, whether or not its file exists.
     */
    public static boolean deleteVideoRecords(Context context) throws IOException {
        return deleteVideoRows(context, false);
    }

    private static boolean deleteVideoRows(Context context, boolean existingOnly) throws IOException {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (String path : VideoStoreDAO.getInstance().getPaths()) {
            if (existingOnly && (path == null || !new File(path).isFile())) {
                continue;
            }
            long id = getVideoId(context, path);
            if (id != -1) {
                ids.add(id);
            }
        }
        AppLog.debug("MediaStoreHelper", "delete video rows # " + ids.size());
        return ids.isEmpty() || MediaDao.deleteVideos(context, ids.toArray(new Long[0]));
    }

    private static Long[] box(long[] ids) {
        Long[] boxed = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            boxed[i] = ids[i];
        }
        return boxed;
    }
}

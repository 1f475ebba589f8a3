/*
 * Reads and deletes images and videos through Android's MediaStore content provider using static
 * helpers. Folder listings walk a bucket-sorted cursor and fold consecutive rows into Folder
 * objects with a count and a cover; paged listings turn a window of a DATE_TAKEN-descending cursor
 * into Photo or Video objects; single lookups map a Uri or an exact file path to a record or an
 * id. The path lookups feed findPathsNotInMediaStore, and deletions batch ids into IN clauses. In
 * deleteMedia and deleteByIds, mediaType 0 means images and 1 videos, matching the values the
 * folder listings assign. Each query method closes the cursor it opens.
 */
package app.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.model.Video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.CollectionUtil;
import app.log.AppLog;

public abstract class MediaDao {

    private static Object lock = new Object();


    /**
     * Returns the absolute paths of files that have no MediaStore row with an exactly matching
     * DATA path. Each file costs one query, against the image or video table depending on
     * Folder.isImage or Folder.isVideo; if neither accepts mediaType, the id stays -1 and every
     * path is returned. A lookup that throws also yields -1, so such files count as missing.
     */
    public static List findPathsNotInMediaStore(Context context, File[] files, int mediaType) {
        List paths = new ArrayList();
        for (File file: files) {
            String filename = file.getAbsolutePath();
            long mediaFileId = -1;
            if (Folder.isImage(mediaType)) {
                mediaFileId = MediaDao.getImageIdByPath(context, filename);
            } else if (Folder.isVideo(mediaType)) {
                mediaFileId = MediaDao.getVideoIdByPath(context, filename);
            }

            if (mediaFileId == -1) {
                paths.add(filename);
            }
        }
        return paths;
    }

    /**
     * Varargs form, so one id or an array can be passed; returns true unless deleteByIds caught an
     * exception, even when no row matched.
     */
    public static boolean deleteImages(Context context, Long... ids) {
        AppLog.v("MediaDAO", "deleteImage: ");
        return deleteByIds(context, ids, 0);
    }

    /**
     * An id of -1, the not-found value of the lookup methods, returns false without touching
     * MediaStore, as does any mediaType other than 0 for images or 1 for videos.
     */
    public static boolean deleteMedia(Context context, int mediaType, long mediaFileId) {
        AppLog.v("MediaDAO", "deleteMedia: " + mediaType + ", " + mediaFileId);
        if (mediaFileId != -1) {
            if (mediaType == 0) {
                return deleteImages(context, mediaFileId);
            } else if (mediaType == 1){
                return deleteVideos(context, mediaFileId);
            }
            AppLog.v("MediaDAO", "deleted record in db");
        }
        return false;
    }

    /**
     * Splits ids with CollectionUtil.chunk at size 1000 and issues one delete per returned array,
     * on the image table for mediaType 0 and the video table for 1. Example: a chunk {5, 9, 12}
     * becomes the where clause _id IN (5,9,12). An empty chunk gives a null id list and is
     * skipped. Any Throwable is logged and turns into false, but rows deleted by earlier chunks
     * stay deleted.
     */
    private static boolean deleteByIds(Context context, Long[] ids, int mediaType) {
        List<Long[]> chunks = CollectionUtil.chunk(ids, 1000);
        try {
            final ContentResolver resolver = context.getContentResolver();

            for (Long[] chunk: chunks) {
                String idList = joinIds(chunk);
                AppLog.v("MediaDAO", "Delete ids " + idList);
                if (!TextUtils.isEmpty(idList)) {
                    int affected = 0;
                    if (mediaType == 0) {
                        affected = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id IN (" + idList + ")", null);
                    } else if (mediaType == 1) {
                        affected = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id IN (" + idList + ")", null);
                    }
                    AppLog.d("MediaDAO", "deleted # " + affected);
                }
            }

            // True means no exception was thrown, not that any row was deleted; the affected
            // counts are only logged.
            return true;
        } catch (Throwable e) {
            AppLog.e("MediaDAO", e);
            return false;
        }
    }

    public static boolean deleteVideos(Context context, Long... ids) {
        AppLog.v("MediaDAO", "deleteVideo: ");
        return deleteByIds(context, ids, 1);
    }

    /**
     * Builds a comma-separated list with no spaces, e.g. {3, 4} gives "3,4"; returns null for an
     * empty array so the caller can skip that chunk.
     */
    private static String joinIds(Long[] ids) {
        if (ids.length == 0) {
            return null;
        }

        String srcIds = Long.toString(ids[0]);
        if (ids.length > 1) {
            for (int i = 1; i < ids.length; i++) {
                srcIds = srcIds + "," + ids[i];
            }
        }

        return srcIds;
    }

    /**
     * Lists image buckets as Folder objects with mediaType 0 and visible set to true. Rows come
     * sorted by BUCKET_ID descending so each bucket's rows are contiguous; the walk starts a
     * Folder whenever the bucket id changes and then fills in the previous one's count, cover
     * path, cover id and origFolderPath. Returns an empty list when the query gives no cursor or
     * matches nothing.
     */
    public static ArrayList getImageFolders(Context context) {
        final ArrayList<Folder> folderList = new ArrayList<Folder>();

        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        //excluding files with invalid path
        final String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        // The LIKE argument is the separator followed by %, i.e. "/%" on Android, so only rows
        // whose DATA path starts with "/" are counted.
        final String[] selectionArgs = new String[]{ File.separator + '%'};
        final String bucketOrder = MediaStore.Images.Media.BUCKET_ID + " DESC";
        final Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                bucketOrder);

        if (imageCursor != null) {
            try {
                // Leaving here on an empty cursor is needed because the fill-in after the loop
                // dereferences bucketToAdd, which is set only once a row is read; the finally
                // block still closes the cursor.
                if (!imageCursor.moveToFirst()) {
                    return folderList;
                }
                // -1 is the starting bucket id, so a first row with any other bucket id opens a
                // Folder.
                int bucketId = -1;
                Folder bucketToAdd = null;
                int photoCount = 0;
                String cover = null;
                long coverId = -1;
                do {
                    int currentBucketId = imageCursor.getInt(1);
                    if (currentBucketId != bucketId) {
                        String currentBucketName = imageCursor.getString(2);

                        // The new Folder joins the list now, before its count and cover are known;
                        // those are filled in when the next bucket starts or after the loop.
                        Folder newBucket = new Folder();
                        newBucket.mediaType = 0;
                        newBucket.id = currentBucketId;
                        newBucket.displayName = currentBucketName;
                        newBucket.visible = true;
                        folderList.add(newBucket);

                        // finish the previous bucket
                        if (bucketToAdd != null) {
                            // The cover values still hold the last row read, which belongs to the
                            // previous bucket because they are overwritten only after this block.
                            // Example: rows of buckets 7, 7, 3 give bucket 7 a count of 2 and its
                            // second row as cover; the counter then restarts at 0 and the current
                            // row is counted below.
                            bucketToAdd.fileCount = photoCount;
                            bucketToAdd.coverFilePath = cover;
                            bucketToAdd.origFolderPath = bucketToAdd.getCoverPhotoParentPath();
                            bucketToAdd.coverFileId = coverId;
                            photoCount = 0;
                        }
                        bucketToAdd = newBucket;
                        bucketId = currentBucketId;
                    }
                    // Cover path and id are overwritten on every row, so each folder's cover is
                    // its last row in cursor order.
                    cover = imageCursor.getString(3);
                    coverId = imageCursor.getLong(0);
                    photoCount++;
                } while (imageCursor.moveToNext());

                // Fills in the final bucket, which no later bucket change would finish.
                bucketToAdd.fileCount = photoCount;
                bucketToAdd.coverFilePath = cover;
                bucketToAdd.origFolderPath = bucketToAdd.getCoverPhotoParentPath();
                bucketToAdd.coverFileId = coverId;
            } finally {
                imageCursor.close();
            }
        }

        return folderList;
    }


    /**
     * Reads only the first row returned for uri into a Photo, or returns null when the query
     * yields no cursor or no rows; the cursor is closed in finally even on the early return.
     * Exceptions from the query are not caught here.
     */
    public static Photo getPhotoFromUri(Activity curActivity, Uri uri) {
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };

        Cursor contentResolverCursor = curActivity.getContentResolver().
                query(uri, projection, null, null, null);
        long now = System.currentTimeMillis();
        //avoid NPE due to failed query
        if (contentResolverCursor != null) {
            try {
                if (contentResolverCursor.moveToFirst()) {
                    Photo img = new Photo();
                    img.id = contentResolverCursor.getInt(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                    img.filePath = contentResolverCursor.getString(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    long dateTaken = contentResolverCursor.getLong(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    // A DATE_TAKEN later than the current time is clamped to now, so for example a
                    // value one day ahead becomes the moment of this call.
                    if (now < dateTaken) {
                        dateTaken = now;
                    }
                    img.dateTaken = new Date(dateTaken);

                    img.title = contentResolverCursor.getString(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));

                    img.fileSize = contentResolverCursor.getLong(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));


                    img.orientation = contentResolverCursor.getInt(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

                    img.bucketDisplayName = contentResolverCursor.getString(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    img.mimeType = contentResolverCursor.getString(
                            contentResolverCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));

                    AppLog.d("MediaDAO", "load localImg from db: " + img);

                    return img;
                }
            } finally {
                contentResolverCursor.close();
            }
        }

        return null;
    }


    /**
     * Returns the _id of the first image row whose DATA equals path exactly, or -1 for an empty
     * path, no match, a null cursor or any thrown error, which is only logged. The id is read as
     * an int.
     */
    public static int getImageIdByPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            AppLog.w("MediaDAO", "getLocalImageIdByPath: path is null");
            return -1;
        }
        String projection[] = new String[] {
                MediaStore.Images.ImageColumns._ID,
        };
        String selection = MediaStore.Images.ImageColumns.DATA + "=?";
        String[] selectionArgs = new String[] {path};

        Cursor mediaCursor = null;
        try {
            mediaCursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if (mediaCursor != null) {
                if (mediaCursor.moveToFirst()) {
                    return mediaCursor.getInt(0);
                }
            }
        } catch (Throwable e) {
            AppLog.e("MediaDAO", "getLocalImageIdByPath: ", e);
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }

        return -1;
    }

    /**
     * Returns images at cursor positions imagesRangeFromIncluded through imagesRangeToIncluded,
     * both inclusive, in DATE_TAKEN descending order, optionally limited to one bucket. A bucketId
     * of -1 means all buckets. Throws IOException when the query returns no cursor.
     */
    public static ArrayList getImages(Activity curActivity,
              int imagesRangeFromIncluded, int imagesRangeToIncluded, int bucketId) throws IOException {
        String bucketIdStr = null;
        String[] bucketIdArgs = null;
        boolean hasBucket = (bucketId != -1);
        if (hasBucket) {
            bucketIdStr = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            bucketIdArgs = new String[]{bucketId + ""};
        }
        ArrayList<Photo> localImages = new ArrayList<Photo>();

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };

        final Cursor imageCursor = curActivity.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        bucketIdStr,
                        bucketIdArgs,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        //avoid NPE due to failed query
        if (imageCursor == null) {
            throw new IOException("can't get imageCursor");
        }
        try {
            final long now = System.currentTimeMillis();
            // The loop stops at the last row or at the inclusive end, whichever comes first: from
            // 0 to 19 over 5 rows reads positions 0 to 4, and a start past the end reads nothing.
            for (int pos = imagesRangeFromIncluded;
                 pos < imageCursor.getCount() && pos < imagesRangeToIncluded + 1; pos++) {
                int topDataColIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                imageCursor.moveToPosition(pos);

                Photo img = new Photo();
                img.id = imageCursor.getInt(topDataColIndex);

                img.filePath = imageCursor.getString(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                long dateTaken = imageCursor.getLong(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                // Future dates are clamped to the time captured before the loop, the same value
                // for every row of this page.
                if (now < dateTaken) {
                    dateTaken = now;
                }
                img.dateTaken = new Date(dateTaken);

                img.title = imageCursor.getString(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));

                img.fileSize = imageCursor.getLong(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));


                img.orientation = imageCursor.getInt(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

                img.bucketDisplayName = imageCursor.getString(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                img.mimeType = imageCursor.getString(
                        imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));

                // Rows with an empty DATA path are dropped but still use up their position, so a
                // page can hold fewer items than the range asks for.
                if (!TextUtils.isEmpty(img.filePath)) {
                    localImages.add(img);
                }

                AppLog.d("MediaDAO", "load img from db: " + img);
            }
        } finally {
            imageCursor.close();
        }

        return localImages;

    }

    /**
     * Video counterpart of getPhotoFromUri without the orientation column. Unlike the photo
     * version it catches everything: a failing query or a failing read is logged and null is
     * returned, as it is for a null cursor or an empty result.
     */
    public static Video getVideoFromUri(Activity curActivity, Uri uri) {
        String[] mediaStoreVideosProjection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };

        try {
            Cursor contentResolverCursor = curActivity.getContentResolver().
                    query(uri, mediaStoreVideosProjection, null, null, null);


            long now = System.currentTimeMillis();
            if (contentResolverCursor != null) {
                try {
                    if (contentResolverCursor.moveToFirst()) {
                        Video img = new Video();
                        img.id = contentResolverCursor.getInt(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media._ID));

                        img.filePath = contentResolverCursor.getString(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                        long dateTaken = contentResolverCursor.getLong(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                        if (now < dateTaken) {
                            dateTaken = now;
                        }
                        img.dateTaken = new Date(dateTaken);

                        img.title = contentResolverCursor.getString(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.TITLE));

                        img.fileSize = contentResolverCursor.getLong(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.SIZE));


                        img.bucketDisplayName = contentResolverCursor.getString(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                        img.mimeType = contentResolverCursor.getString(
                                contentResolverCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));

                        AppLog.d("MediaDAO", "get video from db: " + img);

                        return img;

                    }
                } catch (Throwable e) {
                    AppLog.e("MediaDAO", "getLocalVideoByUri: ", e);
                } finally {
                    if (contentResolverCursor != null) {
                        contentResolverCursor.close();
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.e("MediaDAO", "getLocalVideoByUri: query failed.", e);
        }


        return null;
    }


    /**
     * Video-table twin of getImageIdByPath: exact DATA match, the first row's _id as an int, and
     * -1 for an empty path, no row, a null cursor or any logged error.
     */
    public static int getVideoIdByPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            AppLog.w("MediaDAO", "getLocalVideoIdByPath: path is empty.");
            return -1;
        }
        String projection[] = new String[] {
                MediaStore.Video.VideoColumns._ID,
        };
        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectionArgs = new String[] {path};

        Cursor mediaCursor = null;
        try {
            mediaCursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if (mediaCursor != null) {
                if (mediaCursor.moveToFirst()) {
                    return mediaCursor.getInt(0);
                }
            }
        } catch (Throwable e) {
            AppLog.e("MediaDAO", "getLocalVideoIdByPath: ", e);
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }

        return -1;
    }

    /**
     * Paged video listing with the same inclusive range, bucket filter (-1 for all), DATE_TAKEN
     * descending order and IOException on a null cursor as getImages; rows carry no orientation
     * and are built as Video objects typed as MediaFile.
     */
    public static ArrayList getVideos(Activity curActivity,
            int videosRangeFromIncluded, int videosRangeToIncluded, int bucketId) throws IOException {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();

        String bucketIdStr = null;
        String[] bucketIdArgs = null;
        boolean hasBucket = (bucketId != -1);
        if (hasBucket) {
            bucketIdStr = MediaStore.Video.VideoColumns.BUCKET_ID + " = ?";
            bucketIdArgs = new String[]{bucketId + ""};
        }

        String[] mediaStoreVideosProjection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };

        final Cursor contentResolverCursor = curActivity.getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreVideosProjection,
                        bucketIdStr,
                        bucketIdArgs,
                        MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (contentResolverCursor == null) {
            throw new IOException("can't get cursor");
        }

        try {
            long now = System.currentTimeMillis();
            // Same bound as getImages: stops at the cursor's last row or at videosRangeToIncluded,
            // whichever is first.
            for (int currentVideoIndex=videosRangeFromIncluded;
                 currentVideoIndex<contentResolverCursor.getCount() && currentVideoIndex<videosRangeToIncluded + 1; currentVideoIndex++) {
                contentResolverCursor.moveToPosition(currentVideoIndex);


                MediaFile mediaFile = new Video();
                mediaFile.id = contentResolverCursor.getInt(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media._ID));

                mediaFile.filePath = contentResolverCursor.getString(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.DATA));

                long dateTaken = contentResolverCursor.getLong(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                if (now < dateTaken) {
                    dateTaken = now;
                }
                mediaFile.dateTaken = new Date(dateTaken);

                mediaFile.title = contentResolverCursor.getString(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.TITLE));

                mediaFile.fileSize = contentResolverCursor.getLong(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.SIZE));


                mediaFile.bucketDisplayName = contentResolverCursor.getString(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                mediaFile.mimeType = contentResolverCursor.getString(
                        contentResolverCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));

                // Rows with an empty path are skipped yet still consume a position in the
                // requested range.
                if (!TextUtils.isEmpty(mediaFile.filePath)) {
                    mediaFiles.add(mediaFile);
                }
                AppLog.d("MediaDAO", "load video from db: " + mediaFile);
            }
        } finally {
            contentResolverCursor.close();
        }

        return mediaFiles;
    }

    /**
     * Same bucket walk as getImageFolders over the video table, producing Folder objects with
     * mediaType 1; rows must stay sorted by BUCKET_ID so each bucket's rows are contiguous,
     * otherwise one bucket would appear as several folders.
     */
    public static ArrayList getVideoFolders(Context context) {
        final ArrayList<Folder> folderList = new ArrayList<Folder>();

        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA
        };
        //excluding files with invalid path
        final String selection = MediaStore.Video.Media.DATA + " LIKE ?";
        final String[] selectionArgs = new String[]{ File.separator + '%'};
        final String bucketOrder = MediaStore.Video.Media.BUCKET_ID + " DESC";
        Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                bucketOrder);

        if (videoCursor != null) {
            try {
                // Leaving on an empty cursor is required: the code after the loop dereferences
                // bucketToAdd, which is set only once a row is read.
                if (!videoCursor.moveToFirst()) {
                    return folderList;
                }
                int bucketId = -1;
                Folder bucketToAdd = null;
                int videoCount = 0;
                String cover = null;
                long coverId = -1;
                do {
                    int currentBucketId = videoCursor.getInt(1);
                    if (currentBucketId != bucketId) {
                        String currentBucketName = videoCursor.getString(2);

                        Folder newBucket = new Folder();
                        newBucket.mediaType = 1;
                        newBucket.id = currentBucketId;
                        newBucket.displayName = currentBucketName;
                        newBucket.visible = true;
                        folderList.add(newBucket);

                        // finish the previous bucket
                        if (bucketToAdd != null) {
                            // Count and cover still describe the previous bucket here; the counter
                            // restarts at 0 and the current row is counted below.
                            bucketToAdd.fileCount = videoCount;
                            bucketToAdd.coverFilePath = cover;
                            bucketToAdd.origFolderPath = bucketToAdd.getCoverPhotoParentPath();
                            bucketToAdd.coverFileId = coverId;
                            videoCount = 0;
                        }
                        bucketToAdd = newBucket;
                        bucketId = currentBucketId;
                    }
                    cover = videoCursor.getString(3);
                    coverId = videoCursor.getLong(0);
                    videoCount++;
                } while (videoCursor.moveToNext());

                // Completes the last bucket, which no bucket change reaches.
                bucketToAdd.fileCount = videoCount;
                bucketToAdd.coverFilePath = cover;
                bucketToAdd.origFolderPath = bucketToAdd.getCoverPhotoParentPath();
                bucketToAdd.coverFileId = coverId;
            } finally {
                videoCursor.close();
            }
        }

        return folderList;

    }

    /**
     * Decides from the MIME_TYPE column of uri's first row: true when it contains "video" in any
     * case, e.g. "video/mp4". If the query throws, the answer comes from isVideoFileByExt instead;
     * a null cursor, no rows, an empty type or a read error give false.
     */
    public static boolean isVideoFile(Activity curActivity, Uri uri) {
        Cursor videoFileCursor = null;
        try {
            AppLog.v("MediaDAO", "isVideoFile " + uri.toString());
            String[] videoFileProjection = new String[]{
                    MediaStore.Video.Media.MIME_TYPE
            };
            videoFileCursor = curActivity
                    .getContentResolver().query(uri, videoFileProjection, null, null, null);
        } catch (Throwable e) {
            /* guess based on the uri text */
            return isVideoFileByExt(uri);
        }

        if (videoFileCursor != null) {
            try {
                if (videoFileCursor.moveToFirst()) {
                    String mimeType = videoFileCursor.getString(0);
                    AppLog.d("MediaDAO", "mimeType: " + mimeType);
                    if (!TextUtils.isEmpty(mimeType)) {
                        // Locale.ENGLISH keeps lowercasing independent of the device locale, where
                        // for example a Turkish locale maps "I" differently.
                        if (mimeType.toLowerCase(Locale.ENGLISH).indexOf("video") != -1) {
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
                AppLog.e("MediaDAO", "failed to read mimeType: ", e);
            } finally {
                // If closing the cursor throws, the return in this catch replaces any result
                // chosen above, so the extension guess decides.
                try {
                    videoFileCursor.close();
                } catch (Throwable e) {
                    /* guess based on the uri text */
                    return isVideoFileByExt(uri);
                }
            }
        }

        return false;
    }

    private static boolean isVideoFileByExt(Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            String u = uri.toString();
            AppLog.v("MediaDAO", "isVideoFile_guessByExt " + u);
            u = u.toLowerCase(Locale.ENGLISH);
            if (u.indexOf("video") != -1) {
                return true;
            } else if (u.indexOf("mp4") != -1) {
                return true;
            } else if (u.indexOf("3gp") != -1) {
                return true;
            } else if (u.indexOf("avi") != -1) {
                return true;
            } else if (u.indexOf("mkv") != -1) {
                return true;
            } else if (u.indexOf("flv") != -1) {
                return true;
            }
        }

        return false;
    }
}

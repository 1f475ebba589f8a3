/*
 * Keeps a JSON-backed list of MediaStoreItem records, each pairing a file path with a folder name,
 * and reads, groups, moves, renames and deletes them. Each operation loads the whole list through
 * getItems, changes it in memory and saves it back with writeItems, so each call is one
 * read-modify-write of the file a subclass returns from getFile. The concrete store type decides
 * whether items become Photo or Video objects and which media type the folders report. The static
 * deleteRecord sends a delete to the image or video singleton according to the media type.
 */
package app.dao;

import android.text.TextUtils;

import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.MediaStoreItem;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.model.Video;
import com.google.gson.reflect.TypeToken;

import app.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stores media file paths together with their folder names.
 * The image and video stores extend it.
 */
public abstract class MediaStoreDAO extends JsonBaseDao {
    private static final String TAG = "MediaStoreDAO";

    // mediaType 0 is an image, 1 is a video
    public static boolean deleteRecord(int mediaType, String path) {
        // Returns true only when the delete finished without an IOException; an unsupported media
        // type or an I/O failure is logged and gives false.
        AppLog.debug(TAG, "deleteRecord: " + mediaType + ", " + path);
        if (mediaType == 0) {
            try {
                ImageStoreDAO.getInstance().deleteByPath(path);
                AppLog.debug(TAG, "deleteRecord: succeed. " + path);
                return true;
            } catch (IOException e) {
                AppLog.error(TAG, "deleteRecord: ", e);
            }
        } else if (mediaType == 1) {
            try {
                VideoStoreDAO.getInstance().deleteByPath(path);
                AppLog.debug(TAG, "deleteRecord: succeed. " + path);
                return true;
            } catch (IOException e) {
                AppLog.error(TAG, "deleteRecord: ", e);
            }
        } else {
            AppLog.warn(TAG, "deleteRecord: unsupported mediaType:" + mediaType);
        }
        return false;
    }

    @Override
    Type getItemType() {
        // The anonymous subclass lets TypeToken capture the full generic type
        // ArrayList<MediaStoreItem>, which a plain class literal loses to erasure.
        return new TypeToken<ArrayList<MediaStoreItem>>() {
        }.getType();
    }

    /**
     * Wraps the single path in a list so it goes through the same load-and-rewrite as
     * deleteRecords.
     */
    public void deleteByPath(String filePath) throws IOException {
        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(filePath);
        deleteRecords(filePaths);
    }

    public void deleteRecords(ArrayList<String> filePaths) throws IOException {
        ArrayList<MediaStoreItem> items = getItems();
        // A missing or empty list returns without writing, so the file is left untouched.
        if (items == null || items.size() == 0) return;
        for (String path : filePaths) {
            for (int i = 0; i < items.size(); i++) {
                // Only the first record with an equal path is removed for each requested path, so
                // deleting [a] from records [a, a] leaves [a]; breaking right after the remove
                // also avoids stepping past the element that shifts into index i.
                if (path != null && path.equals(items.get(i).filePath)) {
                    items.remove(i);
                    break;
                }
            }
        }
        // The list is written back even when no path matched.
        writeItems(items);
    }

    public ArrayList<String> getPaths() throws IOException {
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<MediaStoreItem> items = getItems();
        for (MediaStoreItem item : items) {
            paths.add(item.filePath);
        }
        return paths;
    }

    public ArrayList<File> getFolderFileList(String folderName) throws IOException {
        ArrayList<File> lst = new ArrayList<File>();
        ArrayList<MediaStoreItem> items = getItems();
        for (MediaStoreItem item : items) {
            // A null folder name matches nothing and gives an empty list.
            if (null != folderName && folderName.equals(item.folderName)) {
                lst.add(new File(item.filePath));
            }
        }
        return lst;
    }

    public MediaStoreItem getByPath(String path) {
        MediaStoreItem item = new MediaStoreItem();
        item.filePath = path;
        // The probe carries only the path; any exception from find is logged and turned into a
        // null result.
        try {
            return (MediaStoreItem) find(item);
        } catch (Exception e) {
            AppLog.error(TAG, "getByPath: ", e);
        }
        return null;
    }

    /**
     * Groups the stored items into folders by their folder name.
     * Return a list of folders.
     */
    public ArrayList<Folder> getFolders() throws IOException {
        // Consumes the loaded list from its end: the last item seeds a folder, a backward scan
        // pulls out every remaining item with the same folder name, and the loop repeats until the
        // list is empty. Example: items [x in A, y in B, z in A] give folder A holding z then x,
        // then folder B holding y.
        AppLog.debug(TAG, "getFolders");
        ArrayList<MediaStoreItem> mediaStoreItems = getItems();
        ArrayList<Folder> otherFolders = new ArrayList<Folder>();
        MediaStoreItem msItem;
        Folder folder;

        while (mediaStoreItems.size() > 0) {
            // Taking the last element means its removal shifts none of the earlier items.
            msItem = mediaStoreItems.get(mediaStoreItems.size() - 1);
            folder = new Folder();
            folder.displayName = msItem.folderName;
            folder.coverFilePath = msItem.filePath;

            folder.fileCount = 1;
            // Folders from this store always report hideType 1 and are not visible; mediaType is 0
            // for the image store and 1 otherwise, the same codes deleteRecord uses.
            folder.hideType = 1;
            folder.mediaType = isImageStore() ? 0 : 1;
            folder.visible = false;
            folder.mediaFiles = new ArrayList<MediaFile>();
            folder.mediaFiles.add(toMediaFile(msItem, folder.visible));
            mediaStoreItems.remove(mediaStoreItems.size() - 1);
            // Walking backwards lets remove(i) run without moving the indices still to be visited.
            for (int i = mediaStoreItems.size() - 1; i > -1; i--) {
                MediaStoreItem temp = mediaStoreItems.get(i);
                // A folder seeded by an item whose folder name is null collects nothing more, so
                // each such item becomes its own one-file folder.
                if (folder.displayName != null && folder.displayName.equals(temp.folderName)) {
                    AppLog.verbose(TAG, "Add mediastore item " + temp);
                    folder.mediaFiles.add(toMediaFile(temp, folder.visible));
                    mediaStoreItems.remove(i);
                }
            }
            folder.fileCount = folder.mediaFiles.size();//update it
            AppLog.debug(TAG, "Added folder " + folder);
            otherFolders.add(folder);
        }
        AppLog.debug(TAG, "get folder # " + otherFolders.size());
        return otherFolders;
    }

    public ArrayList<MediaFile> getFolderFiles(String folderName) throws IOException {
        ArrayList<MediaFile> fileLst = new ArrayList<MediaFile>();
        // A null or empty name returns an empty list without reading the store.
        if (TextUtils.isEmpty(folderName)) return fileLst;
        MediaStoreItem msItem;

        ArrayList<MediaStoreItem> mediaStoreItems = getItems();

        // Scanning from the end returns the files in reverse of their stored order.
        for (int i = mediaStoreItems.size() - 1; i > -1; i--) {
            msItem = mediaStoreItems.get(i);
            if (folderName.equals(msItem.folderName)) {
                fileLst.add(toMediaFile(msItem, false));
            }
        }
        return fileLst;
    }

    /**
     * Any subclass other than ImageStoreDAO, VideoStoreDAO included, is treated as a video store.
     */
    private boolean isImageStore() {
        return this instanceof ImageStoreDAO;
    }

    private MediaFile toMediaFile(MediaStoreItem item, boolean visible) {
        MediaFile mf = isImageStore() ? new Photo() : new Video();
        mf.visible = visible;
        mf.filePath = item.filePath;
        mf.bucketDisplayName = item.folderName;
        // dateTaken comes from the file's last-modified time; File.lastModified gives 0 for a
        // missing file, so such an entry is dated at the epoch.
        mf.dateTaken = new Date(new File(item.filePath).lastModified());
        return mf;
    }

    public void moveFiles(ArrayList<MediaFile> mediaFiles, String destFolder) throws IOException {
        ArrayList<MediaStoreItem> items = getItems();
        // An empty or missing list returns without writing anything.
        if (items == null || items.size() == 0) return;
        for (MediaFile mediaFile : mediaFiles) {
            for (int i = 0; i < items.size(); i++) {
                // Only the first record per path gets the new folder; touching the file's
                // modification time makes toMediaFile later report the move time as dateTaken.
                if (mediaFile.filePath != null && mediaFile.filePath.equals(items.get(i).filePath)) {
                    items.get(i).folderName = destFolder;
                    File file = new File(mediaFile.filePath);
                    if (file.isFile()) {
                        file.setLastModified(System.currentTimeMillis());
                    }
                    break;
                }
            }
        }
        writeItems(items);
    }

    public void renameFolder(String oldFolderName, String destFolderName) throws IOException {
        ArrayList<MediaStoreItem> items = getItems();
        for (MediaStoreItem item : items) {
            // Every record with the old name is renamed, unlike moveFiles, which stops at the
            // first match; with a null old name nothing changes but the list is still written.
            if (null != oldFolderName && oldFolderName.equals(item.folderName)) {
                item.folderName = destFolderName;
                AppLog.verbose(TAG, "rename " + item.filePath + " -> " + destFolderName);
            }
        }
        writeItems(items);
    }

    /**
     * Deletes the matching record and then appends it again with the new path; returns false when
     * getByPath finds no record or an IOException occurs.
     */
    public boolean updatePath(String old, String updated) {
        try {
            MediaStoreItem byPath = getByPath(old);
            if (byPath != null) {
                deleteByPath(byPath.filePath);
                byPath.filePath = updated;
                append(byPath);
                return true;
            }
        } catch (IOException e) {
            AppLog.error(TAG, "updatePath: ", e);
        }
        return false;
    }
}

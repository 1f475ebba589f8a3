/*
 * Locates removable storage and translates between file paths and Storage Access Framework tree
 * URIs. Volume lookups use reflection on StorageManager.getVolumeList and StorageVolume.
 * getExtStoragePath finds the first removable volume and memoises it, getRemovableSdcardPath drops
 * it when it equals primary external storage, and isOnSecondaryStorage caches that answer for
 * prefix checks. The tree-URI helpers split the document id at ':' into a volume id and a relative
 * path, then resolve the id to a mount path. The remaining methods report free space, mount state
 * and persisted URI grants.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import app.dialog.SystemUtil;
import androidx.documentfile.provider.DocumentFile;
import app.log.AppLog;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

public abstract class StorageUtil {

    private static final String KNOWN_SD_PATHS[] = {
            "/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/external_sd",
            "/mnt/sdcard1",
            "/mnt/extsdcard",
            "/mnt/external_sd",
            "/removable/microsd",
            "/mnt/removable/microsd",
            "/mnt/emmc",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
    };

    /**
     * Set on the first getExtStoragePath call, before the lookup runs, so the lookup happens at
     * most once while the class is loaded.
     */
    private static boolean initialized = false;

    /**
     * The threshold is 10 MiB; isLowStorage compares free bytes against it.
     */
    private static long LOW_SPACE_BYTES = 10 * 1024 * 1024;

    /**
     * Filled by isOnSecondaryStorage once getRemovableSdcardPath returns non-null; while it stays
     * null, each check repeats the lookup.
     */
    private static String cachedRemovablePath = null;

    /**
     * Set only when a removable volume is found, and returned to every later getExtStoragePath
     * call.
     */
    private static String extStoragePath = null;

    public static String getExtStoragePath(Context ctx) {
        if (initialized) {
            return extStoragePath;
        }
        // Because the flag is set first, a missing StorageManager or a reflection failure leaves
        // null cached for all later calls.
        initialized = true;
        StorageManager storageManager = (StorageManager) ctx
                .getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        String path = null;
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            // The getVolumeList method and the StorageVolume accessors are reached by reflection;
            // any failure is logged and yields null.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");

            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path_1 = (String) getPath.invoke(storageVolumeElement);
                boolean _isRemovable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // The first removable volume in list order wins; later removable volumes are
                // ignored.
                if (true == _isRemovable) {
                    path = path_1;
                    extStoragePath = path;
                    break;
                }
            }
        } catch (Throwable t) {
            AppLog.warn("StorageUtil", "can't get ext storage: " + t.getMessage());
        }

        return path;
    }
    public static long getAvailableKb(String path) {
        StatFs stats = new StatFs(path);
        long blockSize = stats.getBlockSize();
        long availableBlocks = stats.getAvailableBlocks();

        // Available bytes are block size times free blocks, divided down to kilobytes; for
        // example, 4096-byte blocks with 2560 free give 10240 KB.
        return blockSize * availableBlocks / 1024;
    }

    public static String getRemovableSdcardPath(Context ctx) {
        String path = getExtStoragePath(ctx);
        File internal = Environment.getExternalStorageDirectory();
        // A removable path identical to primary external storage is treated as no card, giving
        // null.
        if (!TextUtils.isEmpty(path) && path.equals(internal.getAbsolutePath())) {
            AppLog.debug("StorageUtil", "getRemovableSdcardPath: sdcard is same as internal storage. path:" + path);
            path = null;
        }
        return path;
    }

    private static String getVolumeIdFromTreeUri(final Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        // A document id such as primary:DCIM/Camera gives the volume id primary; an id that the
        // split reduces to nothing returns null.
        final String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        } else {
            return null;
        }
    }

    private static String getDocumentPathFromTreeUri(final Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        // The second colon-separated part is the relative path; without a colon, the separator
        // (the volume root) is used.
        final String path = (split.length >= 2) ? split[1] : File.separator;
        return (path != null) ? path : File.separator;
    }


    private static String getVolumePathById(String volumeId, Context ctx) {
        try {
            StorageManager storageManager = (StorageManager) ctx
                    .getSystemService(Context.STORAGE_SERVICE);
            final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getUuid = storageVolumeClazz.getMethod("getUuid");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            // Both getUuid and isPrimary are read for each volume, so either the literal id
            // primary or a matching UUID selects it.
            final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            final Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                final Object storageVolumeElement = Array.get(result, i);
                final String volumeUuid = (String) getUuid.invoke(storageVolumeElement);
                final boolean _isPrimary = (Boolean) isPrimary.invoke(storageVolumeElement);
                // primary volume?
                if (_isPrimary && "primary".equals(volumeId)) {
                    // The primary volume matches only the literal id primary; other volumes match
                    // by UUID equality below.
                    return (String) getPath.invoke(storageVolumeElement);
                }

                // public primary volume?
                if (volumeUuid != null) {
                    if (volumeUuid.equals(volumeId))
                        return (String) getPath.invoke(storageVolumeElement);
                }

            }
        } catch (Exception e) {
        }
        // Reached when no volume matches or when reflection fails; the exception is swallowed.
        return null;
    }

    private static String getVolumeRootFromUri(final Uri uri, Context ctx) {
        if (uri == null) {
            return null;
        }

        final String volumeId = getVolumeIdFromTreeUri(uri);
        final String volumePath = getVolumePathById(volumeId, ctx);
        if (volumePath == null) {
            // An unknown volume maps to the filesystem root rather than to null.
            return File.separator;
        }
        String volumeRoot = volumePath;

        if (volumeRoot.endsWith(File.separator))
            volumeRoot = volumeRoot.substring(0, volumeRoot.length() - 1);

        String documentPath = getDocumentPathFromTreeUri(uri);
        if (documentPath.endsWith(File.separator))
            documentPath = documentPath
                    .substring(0, documentPath.length() - 1);

        // For example, volume /storage/emulated/0/ and document path DCIM/ are trimmed to
        // /storage/emulated/0 and DCIM and joined as /storage/emulated/0/DCIM; an empty document
        // path gives the volume root alone.
        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator))
                return volumeRoot + documentPath;
            else
                return volumeRoot + File.separator + documentPath;
        } else
            return volumeRoot;
    }

    public static boolean isLowStorage(Activity context) {
        final File externalStorageDir = Environment.getExternalStorageDirectory();
        final long freeSpace = externalStorageDir.getFreeSpace();
        // Only the primary external storage directory is measured, whatever activity is passed.
        return freeSpace < LOW_SPACE_BYTES;
    }

    public static boolean isOnSecondaryStorage(Context ctx, File file) {
        if (file == null) {
            return false;
        }
        if (cachedRemovablePath == null) {
            // The removable path is kept once it is non-null and then reused for every later file.
            cachedRemovablePath = getRemovableSdcardPath(ctx);
        }
        // Membership is decided by a plain prefix test on the absolute path.
        if (cachedRemovablePath != null && file.getAbsolutePath().startsWith(cachedRemovablePath)) {
            AppLog.debug("StorageUtil", "guess is on secondary storage. " + file + " on " + cachedRemovablePath);
            return true;
        }
        return false;
    }

    public static boolean isPathOnSecondaryStorage(Context ctx, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A null or empty path is never reported as on secondary storage.
        return isOnSecondaryStorage(ctx, new File(path));
    }

    public static boolean hasPersistedUriPermission(Context ctx) {
        // Persisted grants are consulted only when SystemUtil.isFeatureEnabled() is true;
        // otherwise the answer is false.
        if (SystemUtil.isFeatureEnabled()) {
            ContentResolver resolver = ctx.getContentResolver();
            List<UriPermission> uriPermissions = resolver.getPersistedUriPermissions();
            // Any persisted grant counts, whatever URI or volume it covers.
            if (uriPermissions != null && uriPermissions.size() > 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();

        // Only a read-write mount counts; read-only and every other state return false.
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return false;
        return false;
    }

    public static Uri toTreeUri(File file) {
        // DocumentFile.fromFile yields a file-scheme URI, not a document tree URI.
        return DocumentFile.fromFile(file).getUri();
    }

    public static File uriToFile(Context ctx, Uri treeUri) {
        final String path = treeUri.getPath();

        // A URI without a path yields null, as does a path without a colon below.
        if (path == null) return null;

        if (path.contains(":")) {
            // The text after the last colon is the volume-relative path; for example,
            // /tree/primary:DCIM/Camera gives DCIM/Camera.
            String docPath = path.substring(path.lastIndexOf(":") + 1);

            // skip file.separator
            if (docPath.startsWith(File.separator))
                docPath = docPath.substring(1);

            // docPath already runs from the volume root, so only the volume's own path goes before it.
            final String volumePath = getVolumePathById(getVolumeIdFromTreeUri(treeUri), ctx);
            // Trailing slashes are stripped so the join adds exactly one separator; a resolved
            // /storage/emulated/0 gives /storage/emulated/0/DCIM/Camera, while an unresolved
            // volume gives an empty root and /DCIM/Camera.
            final String volumeRootFromUri = volumePath == null ? "" : volumePath.replaceAll("/+$", "");
            String oriFilePath = volumeRootFromUri + File.separator + docPath;
            return new File(oriFilePath);

        } else return null;
    }

}

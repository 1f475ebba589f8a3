// Stand-in for the device's media store: Android's MediaProvider behind the `media` authority
// (MediaStore.Images / Video / Files content URIs). It indexes the files on external storage and
// on every other mounted volume (a removable SD card too) the way the device's scanner does (dot folders and folders holding `.nomedia` stay out), answers
// queries with the app's projection, selection, arguments and sort order, forgets rows on delete
// (the file stays on disk until the app deletes it) and indexes a file again when the app asks
// for a scan (MediaScannerConnection, through the provider's "scan_file" call).
// Tests register it with: Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final String TABLE = "files";
    private static final String SCAN_FILE_CALL = "scan_file";

    /** Row ids by path; a path keeps its id until its row is deleted. */
    private final Map<String, Long> ids = new HashMap<>();
    /** Paths whose rows were deleted and that no scan has indexed again. */
    private final Set<String> deletedPaths = new HashSet<>();
    private long nextId = 1;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase database() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            // The table lacks columns that Android's media store has, such as width, height and
            // duration, so a projection or selection naming them fails here.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER,"
                    + " mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER,"
                    + " relative_path TEXT, volume_name TEXT)");
        }
        return db;
    }

    private static File canonical(File root) {
        try {
            return root.getCanonicalFile();
        } catch (IOException e) {
            return root.getAbsoluteFile();
        }
    }

    /** External storage, then the directory of each other mounted volume. */
    private List<File> roots() {
        List<File> roots = new ArrayList<>();
        roots.add(canonical(Environment.getExternalStorageDirectory()));
        for (StorageVolume volume : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState()) && !roots.contains(canonical(dir))) {
                roots.add(canonical(dir));
            }
        }
        return roots;
    }

    /** Rebuilds the table from the files now on the mounted volumes. */
    private void refresh() {
        SQLiteDatabase database = database();
        database.delete(TABLE, null, null);
        for (File root : roots()) {
            List<File> files = new ArrayList<>();
            collect(root, files);
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (deletedPaths.contains(path)) {
                    continue;
                }
                String mime = mimeTypeOf(file.getName());
                Long id = ids.get(path);
                if (id == null) {
                    id = nextId++;
                    ids.put(path, id);
                }
                File parent = file.getParentFile();
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("_data", path);
                values.put("_display_name", name);
                values.put("title", dot > 0 ? name.substring(0, dot) : name);
                values.put("_size", file.length());
                values.put("mime_type", mime);
                values.put("media_type", mediaTypeOf(mime));
                values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                values.put("bucket_display_name", parent.getName());
                // Both dates come from the file's modification time, while Android sets date_added
                // when the row is first inserted.
                values.put("date_added", file.lastModified() / 1000L);
                values.put("date_modified", file.lastModified() / 1000L);
                // Android takes the date taken from the image's EXIF data where it has one; here
                // it is always the modification time in milliseconds.
                values.put("datetaken", file.lastModified());
                // Always 0 here, while Android reads the EXIF orientation of images.
                values.put("orientation", 0);
                String relative = parent.getAbsolutePath().length() > root.getAbsolutePath().length()
                        ? parent.getAbsolutePath().substring(root.getAbsolutePath().length() + 1) + "/" : "";
                values.put("relative_path", relative);
                // Files on a removable card also get the primary volume's name here, unlike
                // Android, which names each row's own volume.
                values.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
                database.insert(TABLE, null, values);
            }
        }
    }

    /** Walks a folder as the device's scanner does: no dot entries, nothing under a `.nomedia`. */
    private static void collect(File dir, List<File> out) {
        if (new File(dir, ".nomedia").exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private boolean isIndexable(File file) {
        List<File> roots = roots();
        File current = file;
        while (current != null && !roots.contains(current)) {
            if (current.getName().startsWith(".")) {
                return false;
            }
            File parent = current.getParentFile();
            if (parent != null && new File(parent, ".nomedia").exists()) {
                return false;
            }
            current = parent;
        }
        return current != null && file.isFile();
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
        }
        return mime;
    }

    private static int mediaTypeOf(String mime) {
        if (mime == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (mime.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mime.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * The rows a URI stands for, as a selection on the table: content://media/<volume>/images/media,
     * .../video/media, .../file, each optionally followed by /<id>.
     */
    private static String scope(Uri uri) {
        // The volume segment is not checked, so internal, external and any other volume name all
        // reach the same rows, unlike Android, which keeps the internal volume apart.
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where;
        int idIndex;
        if ("images".equals(segments.get(1))) {
            where = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            idIndex = 3;
        } else if ("video".equals(segments.get(1))) {
            where = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            idIndex = 3;
        } else if ("file".equals(segments.get(1))) {
            where = null;
            idIndex = 2;
        } else {
            // Audio, downloads and other media tables throw here, while Android's MediaProvider
            // serves them.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String id = segments.size() > idIndex ? segments.get(idIndex) : null;
        if (id != null) {
            long rowId = Long.parseLong(id);
            where = where == null ? "_id = " + rowId : where + " AND _id = " + rowId;
        }
        return where;
    }

    private static String combine(String scope, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return scope;
        }
        return scope == null ? selection : "(" + selection + ") AND " + scope;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String where = combine(scope(uri), selection);
        refresh();
        return database().query(TABLE, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = combine(scope(uri), selection);
        refresh();
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = database().query(TABLE, new String[] {"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        // Unlike Android's MediaProvider, which removes the file along with its row, this only
        // hides the row until a scan of that path.
        for (String path : paths) {
            deletedPaths.add(path);
            ids.remove(path);
        }
        return paths.size();
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE_CALL.equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        File file = new File(arg).getAbsoluteFile();
        String path = file.getAbsolutePath();
        deletedPaths.remove(path);
        if (!isIndexable(file)) {
            return out;
        }
        refresh();
        Long id = ids.get(path);
        if (id != null) {
            int mediaType = mediaTypeOf(mimeTypeOf(file.getName()));
            Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(base, id));
        }
        return out;
    }

    @Override
    public synchronized String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's MediaProvider accepts inserts and creates the row, so code that inserts fails
        // only under this stub.
        throw new UnsupportedOperationException("The app inserts no media rows; files are indexed by scanning.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Ignores the values and changes nothing, while Android updates the matching rows and
        // reports how many it changed.
        return 0;
    }
}

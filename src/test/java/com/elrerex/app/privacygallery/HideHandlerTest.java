/*
 * Drives the share-to-hide activity end to end under Robolectric, with a media provider registered
 * under the "media" authority and external storage on the local disk. Each test writes files,
 * builds a send intent and hands it to share(), which polls until the close view turns visible.
 * The tests then check that the files were moved under ".pg", the result dialog's count and the
 * stored preferences. setUp must run first, because it clears the static singletons and the event
 * bus that earlier tests leave behind. SharingAppProvider serves a shared image that has a name, a
 * size and bytes but no file path.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;

import app.core.AppPrefs;
import app.dao.MediaDao;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HideHandlerTest {

    /**
     * Six bytes that every written or copied photo holds, so a hidden copy can be compared with
     * its source byte for byte.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3};

    private Application app;
    private File ext;

    @Before
    public void setUp() {
        // Clears HM's static instance field so that no folder records from an earlier test carry
        // over into this one.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // a fresh event bus: the last test's main-thread poster may still wait for a message its looper dropped
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // Registers the media provider under the "media" authority, so MediaDao's lookups by path
        // and the hide code's queries resolve inside the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // Every test builds its paths under this root, for example ext/DCIM/Cam for the source
        // files and ext/.pg/Cam for the hidden ones.
        ext = Environment.getExternalStorageDirectory();
        // all-files access granted (Android 11+)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * Creates any missing parent folders first, because Files.write fails when the folder is
     * absent.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), PHOTO);
        return file;
    }

    /** Runs the share: the background work, its minimum 5 s per folder, and the UI posts. */
    private HideHandler_ share(Intent intent) throws Exception {
        HideHandler_ handler = Robolectric.buildActivity(HideHandler_.class, intent).setup().get();
        // Polls at most 300 times at 100 ms each, which is about 30 s in all, and idles the main
        // looper on each pass so that posts from the background work run. The close view turning
        // visible marks the end of the share.
        for (int i = 0; i < 300 && handler.findViewById(R.id.v_close).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // One last idle runs posts queued after the close view appeared, such as the result
        // dialog.
        ShadowLooper.idleMainLooper();
        return handler;
    }

    private static String shownMessage() {
        // Reads the newest dialog, so it must be called after share() has shown the result and
        // before any other dialog opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a result dialog is shown", dialog);
        return ((TextView) dialog.findViewById(R.id.md_styled_dialog_description)).getText().toString();
    }

    private static int hiddenImages(File dir) {
        // Counts only hidden image names, those containing ".img.pg". A folder that doesn't exist
        // makes list() return null, which counts as 0.
        String[] names = dir.list((d, name) -> name.contains(".img.pg"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void sharingTwoImagesHidesBothAndReportsTwo() throws Exception {
        File a = write(new File(ext, "DCIM/Cam/a.jpg"));
        File b = write(new File(ext, "DCIM/Cam/b.jpg"));
        ArrayList<Uri> streams = new ArrayList<>();
        for (File f : new File[]{a, b}) {
            // The intent carries MediaStore content URIs, not file URIs, so each file's row id is
            // looked up by its absolute path and appended to the images URI.
            streams.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaDao.getImageIdByPath(app, f.getAbsolutePath())));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);

        HideHandler_ handler = share(send);

        assertFalse(a.exists());
        assertFalse(b.exists());
        // The hidden folder keeps the source folder's name: the files in DCIM/Cam end up in
        // .pg/Cam.
        assertEquals(2, hiddenImages(new File(ext, ".pg/Cam")));
        assertEquals(app.getString(R.string.hide_success, 2), shownMessage());
        // the unfinished-hide flag stays up until the user has seen the result
        AppPrefs prefs = new AppPrefs(app);
        assertTrue(prefs.getHadUncompleteHideByShare().get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getHadUncompleteHideByShare().get());
        assertEquals("Cam", ((TextView) handler.findViewById(R.id.v_folder_name)).getText().toString());
        // Type 0 asks for the image folders. The one record must point back at DCIM/Cam, so that
        // unhiding can return the files there.
        ArrayList hidden = HM.getInstance(app).getFoldersByType(0);
        assertEquals(1, hidden.size());
        assertEquals(new File(ext, "DCIM/Cam").getAbsolutePath(), ((Folder) hidden.get(0)).origFolderPath);

        handler.findViewById(R.id.v_navi_to_home).performClick();
        assertEquals(FolderListActivity_.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSharedContentUriWithoutAFileIsCopiedAndHidden() throws Exception {
        // The URI has no file behind it, so the hide path has to open a stream, copy the bytes and
        // hide the copy.
        Robolectric.setupContentProvider(SharingAppProvider.class, SharingAppProvider.AUTHORITY);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + SharingAppProvider.AUTHORITY + "/shared.jpg"));

        share(send);

        // A shared item without a source folder is expected under .pg in a folder named after
        // Environment.DIRECTORY_DOWNLOADS.
        File hiddenDir = new File(ext, ".pg/" + Environment.DIRECTORY_DOWNLOADS);
        assertEquals(1, hiddenImages(hiddenDir));
        File copy = hiddenDir.listFiles((d, name) -> name.contains(".img.pg"))[0];
        assertArrayEquals(PHOTO, Files.readAllBytes(copy.toPath()));
        assertEquals(app.getString(R.string.hide_success, 1), shownMessage());
    }

    /** Another app's content provider: it tells a name and a size and streams the bytes, but no file path. */
    public static class SharingAppProvider extends ContentProvider {
        /**
         * The authority the provider is registered under, which is also the host of the content
         * URI the test shares.
         */
        static final String AUTHORITY = "com.example.sharingapp.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row holding the display name, the URI's last segment (for example "shared.jpg"),
            // and the size, 6 bytes, the length of PHOTO.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), PHOTO.length});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Writes the bytes to a new temporary file in the cache folder on each call and
                // opens it read-only, so the reader gets the bytes through a descriptor and never
                // sees a path.
                File f = File.createTempFile("shared", ".bin", getContext().getCacheDir());
                Files.write(f.toPath(), PHOTO);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may throw only FileNotFoundException, so a failed write is rethrown as
                // one with the same message.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The shared item is only read. Inserts, deletes and updates do nothing and report no
            // row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

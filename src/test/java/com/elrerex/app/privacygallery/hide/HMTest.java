/*
 * Tests HM, which hides media folders by moving their files into a .pg folder on external storage,
 * records each hidden folder as a Configure row, and unhides them back. Each test writes small
 * files, finds folders through MediaDao against a stub media provider, and then checks file
 * locations, the .nomedia marker, the records and HM's hidden-folder lists. The tests run on the
 * plain platform Application class.
 */
package com.elrerex.app.privacygallery.hide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.elrerex.app.privacygallery.model.Configure;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.dao.ConfigureDao;
import app.dao.MediaDao;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HMTest {

    private Activity activity;
    private File ext;

    @Before
    public void setUp() {
        // HM keeps one instance per process; each test has its own external storage.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // MediaDao's queries go to this stub provider, which answers from files on the shadow
        // storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ext = Environment.getExternalStorageDirectory();
    }

    /**
     * Creates missing parent folders first, and returns the file so a test can keep it in one
     * line.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void hidesAFolderIntoPgAndUnhidesItBack() throws Exception {
        File camera = new File(ext, "DCIM/Camera");
        File photo = write(new File(camera, "IMG_1.jpg"), "jpeg bytes");
        ArrayList visible = MediaDao.getImageFolders(activity);
        assertEquals(1, visible.size());

        HM hm = HM.getInstance(activity);
        // A null result means no error.
        assertNull(hm.hideFolders(activity, visible));

        // The hidden name puts .img.pg before the extension, so IMG_1.jpg becomes IMG_1.img.pg.jpg
        // inside .pg/Camera.
        File hidden = new File(ext, ".pg/Camera/IMG_1.img.pg.jpg");
        assertTrue(hidden.isFile());
        assertFalse(photo.exists());
        // A .nomedia file is placed in the hidden folder.
        assertTrue(new File(ext, ".pg/Camera/.nomedia").isFile());
        ArrayList records = ConfigureDao.getInstance().getItems();
        assertEquals(1, records.size());
        Configure record = (Configure) records.get(0);
        assertEquals(camera.getAbsolutePath(), record.origFolderPath);
        assertEquals(new File(ext, ".pg/Camera").getAbsolutePath(), record.hideFolderPath);
        assertEquals(1, record.imgCount);
        // After hiding, no visible image folder remains.
        assertTrue(MediaDao.getImageFolders(activity).isEmpty());

        // getFoldersByType(0) lists the one folder just hidden, which is passed back to unhide it.
        ArrayList hiddenFolders = hm.getFoldersByType(0);
        assertEquals(1, hiddenFolders.size());
        assertNull(hm.unhideFolders(activity, hiddenFolders));

        // The original file returns with its bytes unchanged, and the record is removed.
        assertArrayEquals("jpeg bytes".getBytes("UTF-8"), Files.readAllBytes(photo.toPath()));
        assertFalse(hidden.exists());
        assertTrue(ConfigureDao.getInstance().getItems().isEmpty());
        assertEquals(1, MediaDao.getImageFolders(activity).size());
    }

    @Test
    public void aSecondFolderWithTheNameOfARenamedOneGetsItsOwnHideDir() throws Exception {
        write(new File(ext, "A/Camera/a.jpg"), "a");
        HM hm = HM.getInstance(activity);
        assertNull(hm.hideFolders(activity, MediaDao.getImageFolders(activity)));
        Folder first = (Folder) hm.getFoldersByType(0).get(0);
        // Renaming the first hidden folder before a second Camera folder is hidden tests the name
        // clash that follows.
        HM.renameHiddenFolder(first, "Holiday");

        write(new File(ext, "B/Camera/b.jpg"), "b");
        assertNull(hm.hideFolders(activity, MediaDao.getImageFolders(activity)));

        ArrayList records = ConfigureDao.getInstance().getItems();
        assertEquals(2, records.size());
        // Both Camera folders are recorded, each with its own hide path.
        assertFalse(((Configure) records.get(0)).hideFolderPath.equals(((Configure) records.get(1)).hideFolderPath));
        assertEquals(1, ((Configure) records.get(1)).imgCount);
    }

    @Test
    public void aRestoredFileTheScannerDoesNotTakeGoesBackIntoHiding() throws Exception {
        File notes = new File(ext, "Notes");
        // The .xyz extension is the case under test here.
        File odd = write(new File(notes, "scan.xyz"), "x");
        Folder visible = new Folder();
        visible.origFolderPath = notes.getAbsolutePath();
        ArrayList files = new ArrayList();
        files.add(Photo.fromFile(odd));
        HM hm = HM.getInstance(activity);
        // Hides one file directly, without going through MediaDao.
        hm.hideFolderFiles(activity, visible, files, false);
        // scan.xyz becomes scan.img.pg.xyz.
        File hidden = new File(ext, ".pg/Notes/scan.img.pg.xyz");
        assertTrue(hidden.isFile());

        // Unhiding returns an error string instead of null.
        String err = hm.unhideFolders(activity, hm.getFoldersByType(0));

        // The error joins two string resources with a single space.
        assertEquals(activity.getString(R.string.unrecognized_file) + " "
                + activity.getString(R.string.check_file_extension), err);
        // The file is not left at its original place; it stays hidden, and its folder is still
        // listed.
        assertFalse(odd.exists());
        assertTrue(hidden.isFile());
        assertEquals(1, hm.getFoldersByType(0).size());
    }
}

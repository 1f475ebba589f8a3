/*
 * Checks the JSON-file DAOs under Robolectric. A Bookmark written through BookmarkDao reads back
 * with its fields and leaves a file on disk. A Configure record is found again by a probe that
 * carries only its original folder path. A list file holding broken JSON makes getItems throw
 * JsonFileCorruption, and the DAO moves that file aside under a .cr name so that the next read
 * starts empty.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrerex.app.privacygallery.db.JsonFileCorruption;
import com.elrerex.app.privacygallery.model.Bookmark;
import com.elrerex.app.privacygallery.model.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonDaoTest {

    @Test
    public void keepsABookmarkAndReadsItBack() {
        Bookmark bookmark = new Bookmark();
        bookmark.title = "Example";
        bookmark.url = "https://example.com/page";
        BookmarkDao.getInstance().addOrReplace(bookmark);

        ArrayList items = BookmarkDao.getInstance().getItems();
        assertEquals(1, items.size());
        Bookmark read = (Bookmark) items.get(0);
        assertEquals("Example", read.title);
        assertEquals("https://example.com/page", read.url);
        assertTrue(BookmarkDao.getInstance().getFile().isFile());
    }

    @Test
    public void keepsAFolderRecordAndFindsItByItsOrigin() {
        Configure record = new Configure();
        record.hideFolderName = "Camera";
        record.hideFolderPath = "/sdcard/.pg/Camera";
        record.origFolderPath = "/sdcard/DCIM/Camera";
        record.imgCount = 3;
        ConfigureDao.getInstance().addOrReplace(record);

        // The probe sets only origFolderPath, and find still returns the full stored record, so
        // that field alone decides the match.
        Configure probe = new Configure();
        probe.origFolderPath = "/sdcard/DCIM/Camera";
        Configure found = (Configure) ConfigureDao.getInstance().find(probe);
        assertEquals("Camera", found.hideFolderName);
        assertEquals(3, found.imgCount);
        // The lower-case name still matches the stored "Camera", so this name check ignores case.
        assertTrue(ConfigureDao.getInstance().containsHideFolderName("camera"));
    }

    @Test
    public void aCorruptListIsSetAsideAndReported() throws Exception {
        File file = ConfigureDao.getInstance().getFile();
        // An unclosed array overwrites the DAO's own file, so the next read has to parse it.
        Files.write(file.toPath(), "[{not json".getBytes("UTF-8"));
        try {
            ConfigureDao.getInstance().getItems();
            fail("corrupt JSON read without error");
        } catch (JsonFileCorruption e) {
            // The exception names the absolute path of the file that failed, so the caller can
            // tell which list broke.
            assertEquals(file.getAbsolutePath(), e.filePath);
        }
        // After the failed read the broken file is gone, a .cfg1.cr copy sits in the same folder,
        // and a second read returns an empty list instead of throwing again.
        assertFalse(file.exists());
        assertTrue(new File(file.getParentFile(), ".cfg1.cr").isFile());
        assertTrue(ConfigureDao.getInstance().getItems().isEmpty());
    }
}

/*
 * Checks FileMetaDao on a fresh AppDb: inserting, replacing a row with the same file path,
 * querying by path prefix and by media type, and deleting. All DAO calls run inside one task on a
 * single-thread executor. get() rethrows any assertion that fails inside that task, so the test
 * fails with it.
 */
package com.elrerex.app.privacygallery.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db.FileMeta;
import app.db.FileMetaDao;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileMetaDaoTest {

    /**
     * Every row here has media type 0; only the path and the rating tell the rows apart.
     */
    private static FileMeta meta(String path, int rating) {
        FileMeta meta = new FileMeta();
        meta.filePath = path;
        meta.rating = rating;
        meta.mediaType = 0;
        return meta;
    }

    @Test
    public void storesAndReadsARating() throws Exception {
        AppDb db = AppDb.create(RuntimeEnvironment.getApplication());
        // Room refuses the main thread; the app reaches the DAO from background work too.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> {
                FileMetaDao dao = db.fileMetaDao();
                dao.insert(meta("/sdcard/.pg/Camera/a.img.pg.jpg", 4));
                dao.insert(meta("/sdcard/.pg/Other/b.img.pg.jpg", 2));
                // Rating a file again replaces its row.
                dao.insert(meta("/sdcard/.pg/Camera/a.img.pg.jpg", 5));

                // Only a's row sits under the Camera prefix, and it holds the later rating 5, so
                // the third insert replaced the row instead of adding one.
                assertEquals(1, dao.getByPathPrefix("/sdcard/.pg/Camera/", 0).size());
                assertEquals(5, dao.getByPathPrefix("/sdcard/.pg/Camera/", 0).get(0).rating);
                // Two rows remain in total, one for a and one for b.
                assertEquals(2, dao.countByMediaType(0));
                assertEquals("/sdcard/.pg/Camera/a.img.pg.jpg", dao.getLatestByMediaType(0).filePath);

                // The row is deleted even though the rating passed is 0 and the stored one was 2.
                dao.delete(meta("/sdcard/.pg/Other/b.img.pg.jpg", 0));
                assertEquals(1, dao.getAllByMediaType(0).size());
                assertTrue(dao.getAllByMediaType(1).isEmpty());
                return null;
            }).get();
        } finally {
            worker.shutdown();
            // The finally block shuts down the worker and closes the database even when an
            // assertion has failed.
            db.close();
        }
    }
}

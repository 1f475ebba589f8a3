/*
 * Checks that a finished media scan deletes the media-store rows of hidden files, named here with
 * .img.pg, and keeps the rows of other files. Each test writes files under the emulated external
 * storage and registers the hidden one through ImageStoreDAO. It then broadcasts
 * ACTION_MEDIA_SCANNER_FINISHED, whose receiver starts MediaRemovalService_. The helper builds
 * that service, starts it by hand and waits on its removalThread. Rows are looked up with
 * MediaDao.getImageIdByPath, where -1 means no row.
 */
package com.elrerex.app.privacygallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.MediaStoreItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.dao.ImageStoreDAO;
import app.dao.MediaDao;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaRemovalTest {

    private Application app;
    /**
     * The external storage root, read only after the emulated dir and the permission are in place.
     */
    private File ext;

    @Before
    public void setUp() {
        // Clears the HM singleton so that state from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // Registers the media provider under the media authority, which the DAO lookups then
        // query.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // all-files access granted (Android 11+ needs it to delete other apps' media rows)
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ext = Environment.getExternalStorageDirectory();
    }

    private static File write(File file) throws Exception {
        // mkdirs creates folders such as DCIM/Cam first, because Files.write fails when the parent
        // is missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** A finished scan reaches the receiver, which starts the service; runs that start, to its end. */
    private MediaRemovalService_ scanFinished() throws Exception {
        // (Robolectric matches manifest receivers by action only, so the scanned volume's URI is left out)
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the removal service", started);
        assertEquals(MediaRemovalService_.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so the service is created here and
        // onStartCommand is called directly.
        MediaRemovalService_ service = Robolectric.buildService(MediaRemovalService_.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // Waits up to 10 seconds for the removal work. If the thread is still running after that,
        // join returns silently and the assertions report it.
        service.removalThread.join(10000);
        return service;
    }

    @Test
    public void finishedScanDeletesTheRowsOfHiddenFilesOnly() throws Exception {
        File visible = write(new File(ext, "DCIM/Cam/a.jpg"));
        File hidden = write(new File(ext, "DCIM/Cam/b.img.pg.jpg"));
        ImageStoreDAO.getInstance().addOrReplace(new MediaStoreItem(hidden.getAbsolutePath(), "Cam"));
        // The hidden file has a row before the scan, so its absence afterwards is the removal's
        // doing.
        assertNotEquals(-1, MediaDao.getImageIdByPath(app, hidden.getAbsolutePath()));

        scanFinished();

        assertEquals(-1, MediaDao.getImageIdByPath(app, hidden.getAbsolutePath()));
        assertNotEquals(-1, MediaDao.getImageIdByPath(app, visible.getAbsolutePath()));
    }

    @Test
    public void everyLaterScanRunsTheRemovalAgain() throws Exception {
        File first = write(new File(ext, "DCIM/Cam/b.img.pg.jpg"));
        ImageStoreDAO.getInstance().addOrReplace(new MediaStoreItem(first.getAbsolutePath(), "Cam"));
        MediaRemovalService_ service = scanFinished();
        assertEquals(-1, MediaDao.getImageIdByPath(app, first.getAbsolutePath()));

        // the same (sticky) service instance gets the next start
        File second = write(new File(ext, "DCIM/Cam/c.img.pg.jpg"));
        ImageStoreDAO.getInstance().addOrReplace(new MediaStoreItem(second.getAbsolutePath(), "Cam"));
        assertNotEquals(-1, MediaDao.getImageIdByPath(app, second.getAbsolutePath()));
        // A second start, with start id 2, goes to the service built for the first scan, and
        // removalThread is joined again.
        service.onStartCommand(new Intent(app, MediaRemovalService_.class), 0, 2);
        service.removalThread.join(10000);

        assertEquals(-1, MediaDao.getImageIdByPath(app, second.getAbsolutePath()));
    }
}

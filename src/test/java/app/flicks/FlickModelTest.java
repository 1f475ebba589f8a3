/*
 * Exercises FlickModel over two hidden favourite videos whose lengths Robolectric's metadata
 * retriever reports. setUp writes the files and their FileMeta rows to a fresh AppDb, and the
 * model cuts them into clips. Starring a clip or a moment adds a StarredFlick row, which the
 * starred feed then lists, and unstarring removes it. Database calls run through bg on another
 * thread, and waitUntil idles the main looper between polls so values posted from background work
 * reach the test.
 */
package app.flicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.db.FileMeta;
import app.db.StarredFlick;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.room.AppDb;
import com.elrerex.app.privacygallery.shuffle.ShuffleFilter;

@RunWith(RobolectricTestRunner.class)
public class FlickModelTest {

    /**
     * 4 minutes and 20 minutes in ms: the first is under the 5-minute clip step, and the second is
     * long enough for three clips.
     */
    private static final long SHORT_LENGTH = 4 * 60 * 1000L;
    private static final long LONG_LENGTH = 20 * 60 * 1000L;

    private Application app;
    private AppDb db;
    private File shortVideo;
    private File longVideo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test builds its own database here, and the FileMeta rows inserted into it are the
        // ones the model is expected to find.
        db = AppDb.create(app);
        shortVideo = video("short.mp4", SHORT_LENGTH);
        longVideo = video("long.mp4", LONG_LENGTH);
    }

    @Test
    public void cutsTwoHiddenVideosIntoClipsEveryFiveMinutesFromTheEndLessTheStep() throws Exception {
        // SHUFFLE_ID with the FAV filter asks for rated videos, and both fixtures have rating 1.
        List<Flick> flicks = loaded(model(Folder.SHUFFLE_ID, ShuffleFilter.FAV));

        // One clip for the short video plus three for the long one.
        assertEquals(4, flicks.size());
        List<Long> longOffsets = new ArrayList<>();
        for (Flick flick : flicks) {
            if (flick.getVideoUri().getPath().equals(shortVideo.getPath())) {
                // shorter than any step and at most 5 minutes: one clip from the start
                assertEquals(0L, flick.getOffset());
                assertEquals(Long.valueOf(SHORT_LENGTH), flick.getVideoLength());
            } else {
                assertEquals(longVideo.getPath(), flick.getVideoUri().getPath());
                assertEquals(Long.valueOf(LONG_LENGTH), flick.getVideoLength());
                longOffsets.add(flick.getOffset());
            }
        }
        // 20 minutes less a step of 5 to 9 whole minutes, then every 5 minutes down while above 0
        Collections.sort(longOffsets, Collections.reverseOrder());
        assertEquals(3, longOffsets.size());
        // With a step of 7 minutes the first offset is 20 − 7 = 13 min (780000 ms), then 8 and 3
        // min; 13 − 15 is below 0, so there are three clips. A step of 5 gives 15, 10 and 5,
        // because 0 is not above 0, so there are still three.
        long first = longOffsets.get(0);
        assertTrue(first >= LONG_LENGTH - 9 * 60000L && first <= LONG_LENGTH - 5 * 60000L);
        assertEquals(0, first % 60000L);
        assertEquals(first - 300000L, (long) longOffsets.get(1));
        assertEquals(first - 600000L, (long) longOffsets.get(2));
    }

    @Test
    public void starringAClipStoresARowThatTheStarredFeedLists() throws Exception {
        FlickModel model = model(Folder.SHUFFLE_ID, ShuffleFilter.FAV);
        Flick flick = select(model, 0);

        // addStar(null) stars the current clip at its own start, so the stored offsetMS equals the
        // clip's offset.
        model.addStar(null);
        // The insert finishes in the background, so the row count is polled until the row lands.
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 1);

        StarredFlick row = bg(() -> db.starredFlickDao().getAll()).get(0);
        assertEquals(flick.getVideoUri().getPath(), row.getFilePath());
        assertEquals(flick.getOffset(), row.getOffsetMS());
        assertTrue(model.isStarred());
        // A new model on FLICK_STARRED_ID with feed type -1 reads the starred rows back as clips.
        List<Flick> starred = loaded(model(Folder.FLICK_STARRED_ID, -1));
        assertEquals(1, starred.size());
        assertEquals(flick.getVideoUri().getPath(), starred.get(0).getVideoUri().getPath());
        assertEquals(flick.getOffset(), starred.get(0).getOffset());
    }

    @Test
    public void unstarringRemovesTheRow() throws Exception {
        FlickModel model = model(Folder.SHUFFLE_ID, ShuffleFilter.FAV);
        select(model, 0);
        model.addStar(null);
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 1);

        model.removeStar();
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 0);

        assertFalse(model.isStarred());
        assertTrue(loaded(model(Folder.FLICK_STARRED_ID, -1)).isEmpty());
    }

    @Test
    public void unstarringAStarredMomentRemovesItsRow() throws Exception {
        FlickModel model = model(Folder.SHUFFLE_ID, ShuffleFilter.FAV);
        Flick flick = select(model, 0);
        // A moment 62 s past the clip's start; the row stores this moment, not the clip's offset.
        long moment = flick.getOffset() + 62000L;
        model.addStar(moment);
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 1);
        assertEquals(moment, bg(() -> db.starredFlickDao().getAll()).get(0).getOffsetMS());

        // removeStar still finds the row even though its offset is the moment and not the clip
        // start.
        model.removeStar();
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 0);

        assertFalse(model.isStarred());
    }

    /**
     * Writes a file with a few header bytes, gives ShadowMediaMetadataRetriever its duration under
     * the absolute path, and inserts a FileMeta row for that same path, so the model and the
     * retriever agree on the key.
     */
    private File video(String name, long lengthMs) throws Exception {
        File dir = new File(app.getFilesDir(), "hidden_videos");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        // a favourite (rated) hidden video
        FileMeta meta = new FileMeta();
        meta.filePath = file.getAbsolutePath();
        meta.rating = 1;
        meta.mediaType = 1;
        bg(() -> { db.fileMetaDao().insert(meta); return null; });
        return file;
    }

    /**
     * Only the folder id is set on the Folder, and it is the id together with feedType that
     * selects the feed.
     */
    private FlickModel model(int folderId, int feedType) {
        Folder folder = new Folder();
        folder.id = folderId;
        return new FlickModel(app, folder, feedType);
    }

    private Flick select(FlickModel model, int index) throws Exception {
        List<Flick> flicks = loaded(model);
        // An observer keeps getCurrentFlick active; after setCurrentIndex the main looper is idled
        // so that the new value is delivered before it is read.
        model.getCurrentFlick().observeForever(f -> { });
        model.setCurrentIndex(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(model.getCurrentFlick().getValue());
        return flicks.get(index);
    }

    private static List<Flick> loaded(FlickModel model) throws Exception {
        // Blocks until the model has posted its clip list, which is loaded off the main thread.
        waitUntil(() -> model.getFlicksData().getValue() != null);
        return model.getFlicksData().getValue();
    }

    /** Room refuses the main thread, so the test reads and writes the database from another one. */
    private static <T> T bg(Callable<T> work) {
        try {
            // A new single-thread executor runs each call, and get() waits for it. A failure
            // arrives as an ExecutionException and becomes an AssertionError, so callers need no
            // throws clause.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each time. It idles once more
     * before the final check, so work posted during the last pass also runs.
     */
    private static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.met());
    }
}

/*
 * Tests the clip player. Two favourite videos are written as files, given durations through
 * Robolectric's metadata shadow, and stored as rated file records. Launching the shuffled
 * favourite-videos folder then starts FlicksActivity. The test checks that the player bound to
 * each page plays that page's clip, then stars and unstars the current clip. Database calls run on
 * a separate thread through bg, which waits for the result, and waitUntil pumps the main looper
 * until a condition holds.
 */
package com.elrerex.app.privacygallery.flicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.db.FileMeta;
import app.flicks.Flick;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.room.AppDb;

@RunWith(RobolectricTestRunner.class)
public class FlicksActivityTest {

    @Test
    public void opensOnAClipSwipesToTheNextAndStarsIt() throws Exception {
        AppDb db = AppDb.create(RuntimeEnvironment.getApplication());
        // 20 × 60 × 1000 = 1,200,000 ms, a twenty-minute clip; the next is twelve minutes.
        favouriteVideo(db, "a.mp4", 20 * 60 * 1000L);
        favouriteVideo(db, "b.mp4", 12 * 60 * 1000L);
        // A bare activity is used only to capture the intent that launchShuffleFav starts.
        Activity folderList = Robolectric.buildActivity(Activity.class).setup().get();
        Folder shuffleVideos = new Folder();
        shuffleVideos.id = Folder.SHUFFLE_ID;
        shuffleVideos.mediaType = Folder.TYPE_VID;

        // The views passed in are new and unattached. Only the intent recorded on folderList is
        // used afterwards.
        FlicksActivity.launchShuffleFav(folderList, new View(folderList), new ImageView(folderList), shuffleVideos);
        Intent started = shadowOf(folderList).getNextStartedActivity();
        assertNotNull(started);
        FlicksActivity flicks = Robolectric.buildActivity(FlicksActivity.class, started).setup().get();
        ViewPager2 pager = flicks.findViewById(R.id.viewpager);
        // Waits for the adapter to hold clips and for the pager to sit on page 0.
        waitUntil(() -> pager.getAdapter().getItemCount() > 0 && flicks.getCurrentPosition() == 0);

        List<Flick> clips = flicks.getViewModel().getFlicksData().getValue();
        // The player mapped to page 0 must be playing the first clip's URI.
        assertEquals(clips.get(0).getVideoUri(), playingUri(flicks, 0));

        // Passing false jumps to page 1 without a smooth scroll.
        pager.setCurrentItem(1, false);
        waitUntil(() -> flicks.getCurrentPosition() == 1);
        assertEquals(clips.get(1).getVideoUri(), playingUri(flicks, 1));

        flicks.findViewById(R.id.star_btn).performClick();
        // Starring writes in the background, so the row count is polled through bg.
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 1);
        assertEquals(clips.get(1).getVideoUri().getPath(), bg(() -> db.starredFlickDao().getAll()).get(0).getFilePath());
        // The stored offset must equal the starred clip's offset.
        assertEquals(clips.get(1).getOffset(), bg(() -> db.starredFlickDao().getAll()).get(0).getOffsetMS());

        // A second click on the star removes the entry again.
        flicks.findViewById(R.id.star_btn).performClick();
        waitUntil(() -> bg(() -> db.starredFlickDao().count()) == 0);
    }

    /**
     * Searches the view model's map from player to page index. Returns null if no player holds
     * that page or the player has no current item.
     */
    private static android.net.Uri playingUri(FlicksActivity flicks, int page) {
        for (Map.Entry<Player, Integer> e : flicks.getViewModel().getPlayers().entrySet()) {
            // The null check comes first, because comparing a null Integer with an int would throw
            // while unboxing.
            if (e.getValue() != null && e.getValue() == page) {
                MediaItem item = e.getKey().getCurrentMediaItem();
                return item == null ? null : item.localConfiguration.uri;
            }
        }
        return null;
    }

    private static void favouriteVideo(AppDb db, String name, long lengthMs) throws Exception {
        // The videos are placed in a hidden_videos folder under the app's files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hidden_videos");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The duration is registered on the shadow for this exact path, so lookups must use the
        // same absolute path.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        FileMeta meta = new FileMeta();
        meta.filePath = file.getAbsolutePath();
        meta.rating = 1;
        meta.mediaType = 1;
        bg(() -> { db.fileMetaDao().insert(meta); return null; });
    }

    private static <T> T bg(Callable<T> work) {
        try {
            // Runs work on a new single-thread executor and blocks until it finishes. Any
            // exception, including one thrown by the work, becomes an AssertionError.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private interface Condition {
        boolean met();
    }

    private static void waitUntil(Condition condition) throws InterruptedException {
        // The deadline is 15 seconds from the call.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms, so delayed posts run as well as
            // immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more at the end, so a condition met at the deadline still
        // passes.
        assertTrue("timed out", condition.met());
    }
}

/*
 * Robolectric tests of the full-screen photo viewer. setUp writes three small JPEGs into a folder
 * under the app's files directory and builds a Folder that points at them. openViewerOn then
 * starts the viewer the way a list would, takes the intent that call recorded and builds
 * PhotoSwipeActivity_ from it. Each test drives the pager, a menu item or the slideshow and pumps
 * the main looper with idle(). Work that finishes on other threads is awaited by polling with a
 * time limit, and tearDown stops any slideshow left running.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.bean.FolderCoverStore;
import app.db.FileMeta;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.room.AppDb;

@RunWith(RobolectricTestRunner.class)
public class PhotoSwipeTest {

    /**
     * Filled in setUp, so an index here matches the pager position; openViewerOn hands the viewer
     * a new list holding the same Photo objects.
     */
    private final List<Photo> photos = new ArrayList<>();
    private Folder folder;
    private ActivityController<PhotoSwipeActivity_> controller;

    @Before
    public void setUp() throws Exception {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // mkdirs reports false when the directory already exists, so its result is not checked.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".pg/Holiday");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            // The red part grows with the index (0, 40, 80 for i = 0, 1, 2), so the three files
            // hold different pixels.
            bitmap.eraseColor(Color.rgb(40 * i, 90, 160));
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Photo photo = new Photo();
            photo.filePath = f.getAbsolutePath();
            // Read after the try-with-resources block has closed the stream, so the size counts
            // every written byte.
            photo.fileSize = f.length();
            photos.add(photo);
        }
        folder = new Folder();
        folder.visible = false;
        folder.displayName = "Holiday";
        folder.hideFolderPath = dir.getAbsolutePath();
        // The cover starts at photo 0, so setting photo 2 as cover in a later test is a visible
        // change.
        folder.coverFilePath = photos.get(0).filePath;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Clearing the flag lets the loop stop. Entering the empty block below then waits
            // until the loop lets go of the class lock, so tearDown returns only after that.
            controller.get().slideshowOn = false;
            // a running slideshow loop holds the class lock until its next wake-up
            synchronized (PhotoSwipeBaseActivity.class) {
            }
        }
    }

    /** Opens the viewer the way the media list does when the photo at tapped is tapped. */
    private PhotoSwipeActivity_ openViewerOn(int tapped) {
        // A bare Activity plays the list; showWithAnim only needs a context, a view and a
        // thumbnail bitmap from it.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View thumb = new View(list);
        Bitmap thumbBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PhotoSwipeBaseActivity.showWithAnim(list, thumb, thumbBitmap, tapped, new ArrayList<>(photos), folder, true);
        // Under Robolectric the start is only recorded, so the intent is taken from the list's
        // queue and used to build the viewer with the same extras.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull(started);
        controller = Robolectric.buildActivity(PhotoSwipeActivity_.class, started).setup();
        // Runs main-thread work posted during create and resume, such as moving the pager to the
        // tapped page.
        idle();
        return controller.get();
    }

    @Test
    public void opensOnTheTappedPhotoAndSwipesToTheNext() {
        PhotoSwipeActivity_ viewer = openViewerOn(1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals(photos.get(1).filePath, viewer.getCurrentPhoto().filePath);

        // A smooth scroll settles only once the looper is idled.
        viewer.viewPager.setCurrentItem(2, true);
        idle();

        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(photos.get(2).filePath, viewer.getCurrentPhoto().filePath);
    }

    @Test
    public void favouriteSetsTheRating() throws Exception {
        PhotoSwipeActivity_ viewer = openViewerOn(1);

        // clickMenuItem returns false when no item with that id handles the click.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.fav_off));

        AppDb db = viewer.getDatabase();
        String path = photos.get(1).filePath;
        // The rating is read from the database on another thread, so this polls every 20 ms for up
        // to 5 seconds until a row appears.
        long end = System.currentTimeMillis() + 5000;
        List<FileMeta> rated;
        do {
            Thread.sleep(20);
            // Each query is submitted to a single-thread executor and its result awaited, so it
            // never runs on the test thread.
            rated = Executors.newSingleThreadExecutor().submit(() -> db.fileMetaDao().getAllByMediaType(0)).get();
        } while (rated.isEmpty() && System.currentTimeMillis() < end);
        assertEquals(1, rated.size());
        assertEquals(path, rated.get(0).filePath);
        assertEquals(1, rated.get(0).rating);
        // Besides the stored row, the Photo object the viewer holds must carry the new rating.
        assertEquals(1, viewer.getCurrentPhoto().rating);
    }

    @Test
    public void setAsCoverChangesTheFoldersCover() {
        PhotoSwipeActivity_ viewer = openViewerOn(2);

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.menu_set_as_cover));

        assertEquals(photos.get(2).filePath, FolderCoverStore.getCoverPath(viewer, folder));
        // Besides the stored cover, the viewer raises the settings flag that marks the folder list
        // as changed.
        assertTrue(viewer.settings.getChangeOfFolderListOccured().get());
    }

    @Test
    public void aSlideshowTickMovesToTheNextPage() throws Exception {
        PhotoSwipeActivity_ viewer = openViewerOn(1);
        // One second keeps the first tick well inside the 5-second wait below.
        viewer.slideshowIntervalSeconds = 1;

        viewer.runSlideshow();
        // the first tick comes one second after the start
        long end = System.currentTimeMillis() + 5000;
        // Sleeping and idling in turn lets the slideshow's paging reach the pager; the loop ends
        // once the page leaves 1 or after 5 seconds.
        while (viewer.viewPager.getCurrentItem() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }

        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(photos.get(2).filePath, viewer.getCurrentPhoto().filePath);
    }

    @Test
    public void slideshowPagingUsesItsOwnScrollerAndGivesTheOldOneBack() throws Exception {
        PhotoSwipeActivity_ viewer = openViewerOn(0);
        // ViewPager's private scroller is read by reflection so the test can compare the exact
        // objects before and after.
        java.lang.reflect.Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Object pagerScroller = field.get(viewer.viewPager);

        viewer.enterSlideshowMode();
        assertTrue(field.get(viewer.viewPager) instanceof app.widget.SpeedScroller);

        // Set by hand so that endSlideshow acts on a running slideshow.
        viewer.slideshowOn = true;
        viewer.endSlideshow();
        idle();
        // The restored scroller must be the same object that was read before the slideshow began.
        assertEquals(pagerScroller, field.get(viewer.viewPager));
    }

    @Test
    public void aPaidEffectWithoutALicenceStartsNoSlideshow() throws Exception {
        PhotoSwipeActivity_ viewer = openViewerOn(0);

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.slideshow));
        idle();
        androidx.appcompat.app.AlertDialog options =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position and id 1 pick the second option; the view argument may be null here.
        options.getListView().performItemClick(null, 1, 1);
        // The pause and idle give any delayed work time to run before checking that the slideshow
        // stayed off.
        Thread.sleep(300);
        idle();

        assertTrue(!viewer.slideshowOn);

        // the free effect starts it
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.slideshow));
        idle();
        options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 0 is the first option.
        options.getListView().performItemClick(null, 0, 0);
        long end = System.currentTimeMillis() + 3000;
        while (!viewer.slideshowOn && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(viewer.slideshowOn);
    }

    private static void idle() {
        // Runs every main-looper task that is due at the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

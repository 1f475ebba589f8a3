/*
 * Exercises the media grid activity against real files on the Robolectric disk. Most tests create
 * a hidden folder with hiddenFolder(), which writes tagged files under the ".pg" folder and
 * records the folder through HM, then open the grid with launch() or open(). waitUntil then idles
 * the main looper until the background loading or the file operation shows its result. Selection
 * goes through long presses on an inflated cell, and the selection-mode menu is read by
 * reflection. Before each test, the default event bus and FileProvider's static root cache are
 * cleared, since both outlive a test. The tests cover hiding, deleting, moving, rating, sorting,
 * sharing, the built-in web server on port 9999 and paging.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;

import app.bean.FolderCoverStore;
import app.core.AppPrefs;
import app.dao.MediaDao;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.imgsearch.SimilarImagesActivity;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.media.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {

    /** FileProvider keeps the storage roots of the first test in a static map; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // FileProvider stores its parsed roots in the static field sCache. Clearing the map forces
        // it to read the roots again for the current test's storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map) cache.get(null)).clear();
    }

    @Test
    public void hiddenFolderShowsItsFiles() throws Exception {
        // Two files in the hidden folder Trip; beach.jpg is the newer one because it comes first.
        Folder trip = hiddenFolder("Trip", "beach.jpg", "sunset.jpg");

        MediaListActivity_ activity = open(trip);

        // Loading runs in the background, so the count is polled rather than read right after
        // open().
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        List<String> titles = titles(activity);
        assertTrue(titles.contains("beach.jpg") && titles.contains("sunset.jpg"));
    }

    @Test
    public void twoSelectedFilesOfAVisibleFolderAreHiddenUnderPg() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs must succeed, which also proves no earlier test left this folder behind.
        assertTrue(camera.mkdirs());
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                out.write(new byte[]{1, 2, 3});
            }
            // Newest first by date taken: a, b, c, whatever the file system's clock resolution.
            assertTrue(new File(camera, name).setLastModified(1_700_000_000_000L - name.charAt(0) * 60_000L));
        }
        Folder cameraFolder = null;
        // The folder is looked up by name among the image folders the media provider reports, so
        // it carries the same ids and paths the app would use.
        for (Object item : MediaDao.getImageFolders(RuntimeEnvironment.getApplication())) {
            if ("Camera".equals(((Folder) item).displayName)) {
                cameraFolder = (Folder) item;
            }
        }
        assertTrue(cameraFolder != null);
        MediaListActivity_ activity = open(cameraFolder);
        waitUntil(() -> activity.getMediaFiles().size() == 3);

        View cell = LayoutInflater.from(activity).inflate(R.layout.media_grid_item_var, null);
        // The long press on position 0 starts selection mode with a.jpg. The plain click on
        // position 1 then adds b.jpg instead of opening it.
        activity.onItemLongClick(cell, 0);
        activity.onItemClick(cell, 1);
        assertEquals(2, activity.getSelectedFiles().size());
        actionMenu(activity).performIdentifierAction(R.id.menu_hide, 0);
        // The hide action asks for confirmation first. The positive button starts the move.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        waitUntil(() -> activity.getMediaFiles().size() == 1);
        // Only c.jpg remains in DCIM/Camera.
        assertEquals(1, camera.list().length);
        List<String> hidden = new ArrayList<>();
        // Scans each folder directly under .pg for hidden image names and strips the tag, so for
        // example a.jpg.img.pg becomes a.jpg.
        for (File dir : HM.ensurePgFolder().listFiles()) {
            String[] names = dir.isDirectory() ? dir.list() : null;
            for (String name : names == null ? new String[0] : names) {
                if (name.contains(".img.pg")) {
                    hidden.add(HM.stripHideTag(name));
                }
            }
        }
        assertEquals(2, hidden.size());
        assertTrue(hidden.toString(), hidden.contains("a.jpg") && hidden.contains("b.jpg"));
    }

    @Test
    public void sortByNameFlipsOnTheSecondPick() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "b.jpg", "a.jpg", "c.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 3);

        shadowOf(activity).clickMenuItem(R.id.sort_by_name);
        // The first pick stores -2 and sorts by name ascending.
        assertEquals(-2, (int) activity.prefs.getFilesSortBy().get());
        waitUntil(() -> titles(activity).toString().equals("[a.jpg, b.jpg, c.jpg]"));

        shadowOf(activity).clickMenuItem(R.id.sort_by_name);
        // The second pick flips the stored value to 2 and the order to descending.
        assertEquals(2, (int) activity.prefs.getFilesSortBy().get());
        waitUntil(() -> titles(activity).toString().equals("[c.jpg, b.jpg, a.jpg]"));
    }

    @Test
    public void deleteRemovesTheFileAndItsCell() throws Exception {
        Folder trip = hiddenFolder("Trip", "beach.jpg", "sunset.jpg");
        MediaListActivity_ activity = open(trip);
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        // find() looks the file up by title, so the test doesn't depend on its position in the
        // grid.
        MediaFile beach = find(activity, "beach.jpg");

        select(activity, beach);
        actionMenu(activity).performIdentifierAction(R.id.menu_delete, 0);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        waitUntil(() -> activity.getMediaFiles().size() == 1);
        // The file itself is gone from disk, not only its cell.
        assertFalse(new File(beach.filePath).exists());
        assertEquals("sunset.jpg", titles(activity).get(0));
    }

    @Test
    public void moveTakesTheFileToTheOtherFolder() throws Exception {
        Folder trip = hiddenFolder("Trip", "beach.jpg", "sunset.jpg");
        Folder home = hiddenFolder("Home", "cat.jpg");
        MediaListActivity_ activity = open(trip);
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile beach = find(activity, "beach.jpg");

        select(activity, beach);
        actionMenu(activity).performIdentifierAction(R.id.menu_move, 0);
        // The move action opens a dialog that lists the target folders.
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.v_list);
        // The list fills in the background. Only Home appears, since Trip, the folder being shown,
        // is not offered.
        waitUntil(() -> folders.getAdapter().getCount() == 1);
        shadowOf(folders).performItemClick(0);

        waitUntil(() -> activity.getMediaFiles().size() == 1);
        assertFalse(new File(beach.filePath).exists());
        // The file keeps its hidden name with the image tag in the target folder.
        assertTrue(new File(home.hideFolderPath, "beach.jpg.img.pg").isFile());
        // Opening Home shows cat.jpg and the moved beach.jpg.
        MediaListActivity_ homeList = open(home);
        waitUntil(() -> homeList.getMediaFiles().size() == 2);
    }

    @Test
    public void ratedFileIsListedUnderFavourites() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "beach.jpg", "sunset.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile sunset = find(activity, "sunset.jpg");

        select(activity, sunset);
        actionMenu(activity).performIdentifierAction(R.id.menu_rate, 0);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.v_rating_bar)).setRating(4f);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // the folder list is told to refresh once the rating is stored
        waitUntil(() -> activity.prefs.getChangeOfFolderListOccured().get());
        // The MediaFile object in the grid's list is updated in place with the new rating.
        assertEquals(4, sunset.rating);

        // A folder with the favourites id lists rated files from every folder, not the contents of
        // one folder on disk.
        Folder favourites = new Folder();
        favourites.id = Folder.FAV_ID;
        favourites.visible = false;
        favourites.mediaType = 0;
        favourites.coverFilePath = sunset.filePath;
        MediaListActivity_ favList = open(favourites);
        waitUntil(() -> favList.getMediaFiles().size() == 1);
        MediaFile listed = (MediaFile) favList.getMediaFiles().get(0);
        assertEquals(sunset.filePath, listed.filePath);
        assertEquals(4, listed.rating);
    }

    @Test
    public void staggeredStyleNeedsTheLicence() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "beach.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 1);

        // The style menu opens a dialog. Wrapper 1 is the staggered layout.
        shadowOf(activity).clickMenuItem(R.id.style);
        Dialog styleDialog = ShadowDialog.getLatestDialog();
        styleDialog.findViewById(R.id.v_style_wrapper_1).performClick();

        // unlicensed: the style stays the grid and the licence offer opens instead
        assertEquals(0, (int) activity.prefs.getMediaLayoutType().get());
        // A different dialog is now the latest one, which shows that the licence offer replaced
        // the style dialog.
        assertNotSame(styleDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void staggeredCellWithoutASizeIsSquareAgain() throws Exception {
        // Layout type 1 is stored before launch, so the grid builds its cells in the staggered
        // style.
        new AppPrefs(RuntimeEnvironment.getApplication()).getMediaLayoutType().put(1);
        MediaListActivity_ activity = open(hiddenFolder("Trip", "tall.jpg", "unknown.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        // wnh holds width and height. 100 by 300 is three times as tall as wide.
        find(activity, "tall.jpg").wnh = new int[]{100, 300};
        find(activity, "unknown.jpg").wnh = null;
        MediaRecyclerAdapter adapter = (MediaRecyclerAdapter) activity.recyclerView.getAdapter();
        MediaRecyclerAdapter.MediaViewHolder holder = adapter.onCreateViewHolder(activity.recyclerView, 0);

        adapter.bindItem(holder, activity.getMediaFiles().indexOf(find(activity, "tall.jpg")));
        // A cell's height is the column width times height over width: 300 / 100 = 3 column
        // widths.
        assertEquals(activity.columnWidth * 3, holder.thumbView.getLayoutParams().height);
        adapter.bindItem(holder, activity.getMediaFiles().indexOf(find(activity, "unknown.jpg")));
        // With no size known, the cell falls back to a square, one column width tall.
        assertEquals(activity.columnWidth, holder.thumbView.getLayoutParams().height);
    }

    @Test
    public void viewInBrowserServesTheImagesUntilStopped() throws Exception {
        serveInBrowser();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the stop that the button posted run before the port is probed.
        shadowOf(Looper.getMainLooper()).idle();
        assertServerStopped("Stop");
    }

    @Test
    public void viewInBrowserStopsWhenTheScreenCloses() throws Exception {
        // Pausing, stopping and destroying the screen has to shut the server down without the
        // dialog being touched.
        serveInBrowser().pause().stop().destroy();
        assertServerStopped("the screen closed");
    }

    /** Opens a hidden folder with one photo on Wi-Fi and picks View in browser, which serves the photo. */
    private static ActivityController<MediaListActivity_> serveInBrowser() throws Exception {
        Folder trip = hiddenFolder("Trip", "beach.jpg");
        // The activity is given a Wi-Fi transport on the active network, since the server's
        // address is shown for Wi-Fi.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        ActivityController<MediaListActivity_> screen = launch(trip);
        MediaListActivity_ activity = screen.get();
        waitUntil(() -> activity.getMediaFiles().size() == 1);

        shadowOf(activity).clickMenuItem(R.id.view_in_browser);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.md_styled_dialog_description);
        assertTrue(message.getText().toString(), message.getText().toString().matches("(?s)http://[0-9.]+:9999\\n.*"));
        // /img/0 serves the folder's first file. Its 4 bytes are the ones hiddenFolder wrote ({1,
        // 2, 3, 0}), so the length must be 4.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:9999/img/0").openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals(4, get.getContentLength());
        // The controller is returned so that each caller can end the server in its own way.
        return screen;
    }

    private static void assertServerStopped(String after) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999/").openConnection();
            // Allows 2 s for the connection. A refused or timed-out connection raises IOException,
            // which is the expected outcome. Any response at all fails the test.
            connection.setConnectTimeout(2000);
            connection.getResponseCode();
            throw new AssertionError("the server still answers after " + after);
        } catch (java.io.IOException expected) {
            // stopped
        }
    }

    @Test
    public void unhideMovesTheFileBackToItsFolder() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Folder trip = hiddenFolder("Trip", "beach.jpg", "sunset.jpg");
        MediaListActivity_ activity = open(trip);
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile beach = find(activity, "beach.jpg");

        select(activity, beach);
        actionMenu(activity).performIdentifierAction(R.id.menu_unhide, 0);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        waitUntil(() -> activity.getMediaFiles().size() == 1);
        assertFalse(new File(beach.filePath).exists());
        // The file returns to the folder recorded as its origin, Pictures/Trip, with its tag
        // removed.
        assertTrue(new File(trip.origFolderPath, "beach.jpg").isFile());
    }

    @Test
    public void sharingHiddenFilesSendsCopiesUnderTheirOriginalNames() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "beach.jpg", "sunset.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile beach = find(activity, "beach.jpg");
        String hiddenPath = beach.filePath;

        select(activity, beach);
        actionMenu(activity).performIdentifierAction(R.id.menu_share, 0);

        // The share action starts a chooser for a result. The real send intent is inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("com.elrerex.app.privacygallery.provider", uris.get(0).getAuthority());
        // Hidden files are copied to .pg/.share under their original names, so the receiving app
        // sees beach.jpg, not the tagged name.
        assertTrue(uris.get(0).getPath(), uris.get(0).getPath().endsWith("/.pg/.share/beach.jpg"));
        assertTrue(new File(HM.getShareFolder(), "beach.jpg").isFile());
        // Sharing leaves the hidden file itself in place.
        assertTrue(new File(hiddenPath).isFile());
    }

    @Test
    public void tapOpensThePhotoViewerOrTheVideoPlayer() throws Exception {
        MediaListActivity_ photos = open(hiddenFolder("Trip", "beach.jpg"));
        waitUntil(() -> photos.getMediaFiles().size() == 1);
        View cell = LayoutInflater.from(photos).inflate(R.layout.media_grid_item_var, null);
        photos.onItemClick(cell, 0);
        // The photo viewer is started from a post on the main looper, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoSwipeActivity_.class.getName(), viewer.getComponent().getClassName());

        // Media type 1 makes a video folder, whose files carry the video tag.
        MediaListActivity_ videos = open(hiddenFolder("Clips", 1, "party.mp4"));
        waitUntil(() -> videos.getMediaFiles().size() == 1);
        // The same inflated cell is reused, since only the position drives the click.
        videos.onItemClick(cell, 0);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("com.elrerex.app.privacygallery.provider", player.getData().getAuthority());
        assertTrue(player.getType(), player.getType().startsWith("video/"));
    }

    @Test
    public void tapOnAMissingFileOffersToDeleteItsRecord() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "beach.jpg", "sunset.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile beach = find(activity, "beach.jpg");
        // Deleting the file on disk after loading leaves a record whose file is missing.
        assertTrue(new File(beach.filePath).delete());

        View cell = LayoutInflater.from(activity).inflate(R.layout.media_grid_item_var, null);
        activity.onItemClick(cell, activity.getMediaFiles().indexOf(beach));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that removes the record, as the list drops to one file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> activity.getMediaFiles().size() == 1);
        assertEquals("sunset.jpg", titles(activity).get(0));
    }

    @Test
    public void selectAllTakesOnlyTheReadableFiles() throws Exception {
        MediaListActivity_ activity = open(hiddenFolder("Trip", "a.jpg", "b.jpg", "c.jpg"));
        waitUntil(() -> activity.getMediaFiles().size() == 3);
        // b.jpg's record stays in the list while its file is gone.
        assertTrue(new File(find(activity, "b.jpg").filePath).delete());

        // This menu item enters selection mode without a long press, which makes the action menu
        // available.
        shadowOf(activity).clickMenuItem(R.id.buckedit);
        actionMenu(activity).performIdentifierAction(R.id.menu_select_all, 0);

        // Select all skips b.jpg, whose file can no longer be read.
        assertEquals(2, activity.getSelectedFiles().size());
        assertFalse(activity.getSelectedFiles().contains(find(activity, "b.jpg")));
    }

    @Test
    public void oneSelectedFileShowsItsPropertiesBecomesTheCoverAndIsSearchedFor() throws Exception {
        Folder trip = hiddenFolder("Trip", "beach.jpg", "sunset.jpg");
        MediaListActivity_ activity = open(trip);
        waitUntil(() -> activity.getMediaFiles().size() == 2);
        MediaFile sunset = find(activity, "sunset.jpg");
        int position = activity.getMediaFiles().indexOf(sunset);
        View cell = LayoutInflater.from(activity).inflate(R.layout.media_grid_item_var, null);

        activity.onItemLongClick(cell, position);
        actionMenu(activity).performIdentifierAction(R.id.menu_property, 0);
        Dialog properties = ShadowDialog.getLatestDialog();
        // The properties dialog is searched for the label "Name". Its parent row holds the value
        // view with the file's title.
        assertEquals("sunset.jpg", ((TextView) ((ViewGroup) findByText(properties.getWindow().getDecorView(), "Name")
                .getParent()).findViewById(R.id.v_value)).getText().toString());

        // A long press before each action puts the file back under selection with an action menu
        // open.
        activity.onItemLongClick(cell, position);
        actionMenu(activity).performIdentifierAction(R.id.menu_set_as_cover, 0);
        // The cover is stored by folder, so it is read back through the folder record.
        assertEquals(sunset.filePath, FolderCoverStore.getCoverPath(activity, trip));
        // a folder whose path has the same letters in another order keeps no cover
        assertNull(FolderCoverStore.getCoverPath(activity, hiddenFolder("Tirp", "pier.jpg")));

        activity.onItemLongClick(cell, position);
        actionMenu(activity).performIdentifierAction(R.id.menu_search_by_image, 0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarImagesActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void aTappedFolderOpensItsGrid() throws Exception {
        Folder trip = hiddenFolder("Trip", "beach.jpg");
        // A plain activity plays the folder list, so only the launch path is exercised.
        Activity folderList = Robolectric.buildActivity(Activity.class).setup().get();
        View folderCell = LayoutInflater.from(folderList).inflate(R.layout.media_grid_item_var, null);
        folderList.setContentView(folderCell);

        // The 10 by 10 bitmap is enough to act as the shared transition's cover image.
        MediaListActivity.startWithSharedTransition(folderList, folderCell,
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), trip);

        Intent opened = shadowOf(folderList).getNextStartedActivity();
        assertEquals(MediaListActivity_.class.getName(), opened.getComponent().getClassName());
        // This extra tells the grid to play its entry animation.
        assertTrue(opened.getBooleanExtra("enterAnim", false));
        // The grid is built from the exact intent that was started, which proves the folder extra
        // survives the trip.
        MediaListActivity_ grid = Robolectric.buildActivity(MediaListActivity_.class, opened).setup().get();
        waitUntil(() -> grid.getMediaFiles().size() == 1);
        assertEquals("Trip", grid.expandedTitleView.getText().toString());
    }

    @Test
    public void favouritesWithoutRatingsShowTheEmptyState() throws Exception {
        Folder favourites = new Folder();
        favourites.id = Folder.FAV_ID;
        favourites.visible = false;
        favourites.mediaType = 0;
        // The rated-file query for favourites returns nothing here, so the grid must switch to its
        // empty state.
        favourites.coverFilePath = "";

        MediaListActivity_ activity = open(favourites);

        // The empty view is polled because it is shown only after the background load ends.
        waitUntil(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.mkdirs());
        // 150 files are more than one page, so that the first load stops short of the full count.
        for (int i = 0; i < 150; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, "p" + i + ".jpg"))) {
                out.write(new byte[]{1, 2, (byte) i});
            }
        }
        Folder cameraFolder = (Folder) MediaDao.getImageFolders(RuntimeEnvironment.getApplication()).get(0);
        MediaListActivity_ activity = open(cameraFolder);
        waitUntil(() -> !activity.getMediaFiles().isEmpty());
        int firstPage = activity.getMediaFiles().size();
        // The first load returns exactly one page of pageSize items.
        assertEquals(activity.pageSize, firstPage);

        // Scrolling to the last loaded item triggers the next page.
        activity.recyclerView.scrollToPosition(firstPage - 1);

        waitUntil(() -> activity.getMediaFiles().size() > firstPage);
        // The second page adds up to another pageSize items without going past the 150 files. For
        // instance, a page of 100 would stop at 150, not 200.
        assertEquals(Math.min(150, 2 * firstPage), activity.getMediaFiles().size());
    }

    // --- helpers ---

    private static Folder hiddenFolder(String name, String... fileNames) throws Exception {
        return hiddenFolder(name, 0, fileNames);
    }

    /** A hidden folder of images (mediaType 0) or videos (1), as hiding makes it. */
    private static Folder hiddenFolder(String name, int mediaType, String... fileNames) throws Exception {
        // Each file gets the tag that matches the media type, the image tag for 0 and the video
        // tag for 1.
        String tag = HM.getHideTagByMediaType(mediaType);
        File dir = new File(HM.ensurePgFolder(), name);
        // mkdirs must succeed, so each name can be used only once per test.
        assertTrue(dir.mkdirs());
        for (int i = 0; i < fileNames.length; i++) {
            File file = new File(dir, fileNames[i] + tag);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3, (byte) i});
            }
            // newest first, in the order given
            file.setLastModified(1600000000000L - i * 60000L);
        }
        // The origin folder, Pictures/<name>, is only recorded and never created. Unhiding writes
        // into it.
        File origin = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        // what hiding leaves: the folder's record, its counts and cover
        HM hm = HM.getInstance(RuntimeEnvironment.getApplication());
        hm.createRenameFolder(dir, origin, mediaType);
        hm.updateFolderConfig(name, dir.getAbsolutePath(), origin.getAbsolutePath(), 0, 0);
        // The folder is read back from the stored record by its origin path, so the grid gets the
        // same Folder that the app's own lists would build.
        return HM.configureToFolder(HM.findConfigureByPath(origin.getAbsolutePath()), mediaType);
    }

    private static MediaListActivity_ open(Folder folder) {
        return launch(folder).get();
    }

    private static ActivityController<MediaListActivity_> launch(Folder folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity_.class)
                .putExtra("folder", folder.copyAsParam());
        // setup() runs the activity through create, start and resume before returning.
        return Robolectric.buildActivity(MediaListActivity_.class, intent).setup();
    }

    /** Runs the main looper until the background work has shown its result. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 10 s. Between checks it sleeps 20 ms so that the background
        // threads can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the posts the background work has queued. The condition is checked only
            // afterwards, so it sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** A long press on the file's cell: selection mode with that file selected. */
    private static void select(MediaListActivity activity, MediaFile file) {
        // A fresh cell is inflated for each call. Only the position given decides which file is
        // selected.
        View cell = LayoutInflater.from(activity).inflate(R.layout.media_grid_item_var, null);
        activity.onItemLongClick(cell, activity.getMediaFiles().indexOf(file));
    }

    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The idle runs the work that the button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu of the selection (action) mode the activity has open. */
    private static Menu actionMenu(MediaListActivity activity) throws Exception {
        // The activity keeps its action mode in a private field, read here by reflection. It is
        // null outside selection mode, so callers must first enter that mode.
        Field field = MediaListActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return ((ActionMode) field.get(activity)).getMenu();
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, including styled text that
        // isn't a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first through the children and returns the first match, or null if none
        // is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(MediaListActivity activity) {
        List<String> titles = new ArrayList<>();
        // Iterates a copy, so the loop reads a snapshot of the list.
        for (Object item : new ArrayList(activity.getMediaFiles())) {
            titles.add(((MediaFile) item).title);
        }
        return titles;
    }

    private static MediaFile find(MediaListActivity activity, String title) {
        for (Object item : activity.getMediaFiles()) {
            if (title.equals(((MediaFile) item).title)) {
                return (MediaFile) item;
            }
        }
        // A missing title fails the test right away rather than returning null.
        throw new AssertionError("no " + title);
    }
}

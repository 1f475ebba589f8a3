/*
 * setUp resets the static EventBus and HM instances and the fakeModeActive flag, registers
 * MediaStoreProvider under the media authority, writes two picture folders and grants storage
 * access. It then stores a saved pattern before building the activity, so each test starts by
 * answering the pattern request through unlock. Tests find folders by display name in
 * activity.getFolders and reach a folder's cell by laying out folderRecycler at a fixed size.
 * Actions go through the long-press action mode and the dialogs' positive buttons. After each
 * step, waitFor idles the main looper until background hiding, unhiding or loading shows its
 * result.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Folder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.AppPrefs;
import stubs.media.MediaStoreProvider;

/**
 * The folder list as the launcher runs it, unlocked through the pattern screen's answer: hide, unhide,
 * rename and pin through the action mode, the media filter, the paid style and the decoy mode, with the
 * files on Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    /**
     * ext is Robolectric's external storage root; cats and dogs are visible picture folders under
     * it, holding two images and one.
     */
    private File ext;
    private File cats;
    private File dogs;
    private ActivityController<FolderListActivity_> controller;
    private FolderListActivity_ activity;

    @Before
    public void setUp() throws Exception {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // A static flag on the activity class, cleared so that a value set by an earlier test does
        // not carry over.
        FolderListActivity.fakeModeActive = false;
        // Registering the provider under the media authority lets MediaStore queries resolve
        // inside the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ext = Environment.getExternalStorageDirectory();
        cats = new File(ext, "Pictures/Cats");
        dogs = new File(ext, "Pictures/Dogs");
        write(new File(cats, "cat1.jpg"));
        write(new File(cats, "cat2.jpg"));
        write(new File(dogs, "dog1.jpg"));

        grantAllFilesAccess();
        // The controller is built but not yet set up, so the pattern is stored before onCreate
        // runs.
        controller = Robolectric.buildActivity(FolderListActivity_.class);
        // a saved pattern: the launcher asks the pattern screen to verify it
        new AppPrefs(controller.get()).getSavedPattern().put("0123");
        activity = controller.setup().get();
    }

    /** Answers the pattern screen the launcher started, then the launcher resumes. */
    private void unlock(int resultCode) {
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        // The launcher must have asked for the pattern screen with request code 1313;
        // receiveResult then hands resultCode back to it.
        assertEquals(1313, lock.requestCode);
        shadowOf(activity).receiveResult(lock.intent, resultCode, null);
        controller.pause().resume().postResume();
        // A condition that is always true makes waitFor idle the main looper once and return, so
        // work posted by the resume runs; the other waitFor(() -> true) calls rely on this too.
        waitFor(() -> true);
    }

    @After
    public void tearDown() {
        // Queued work is drained before the activity is torn down.
        waitFor(() -> true);
        controller.pause().stop().destroy();
    }

    @Test
    public void hideFromVisibleTabThenUnhide() throws Exception {
        unlock(Activity.RESULT_OK);
        showTab(0);
        waitFor(() -> position("Cats") >= 0 && position("Dogs") >= 0);

        action("Cats", R.id.menu_hide);
        clickOk();
        File hidden = new File(ext, ".pg/Cats");
        // On shared storage, hidden files move to ext/.pg/Cats with .img.pg put before the
        // extension, e.g. cat1.jpg becomes cat1.img.pg.jpg, and a .nomedia file is added there.
        waitFor(() -> names(hidden).contains("cat1.img.pg.jpg") && names(hidden).contains("cat2.img.pg.jpg")
                && position("Cats") == -1);
        assertFalse(new File(cats, "cat1.jpg").exists());
        assertTrue(new File(hidden, ".nomedia").exists());

        showTab(1);
        waitFor(() -> position("Cats") >= 0);
        // Only Cats was hidden, so Dogs stays off the hidden tab.
        assertEquals(-1, position("Dogs"));

        action("Cats", R.id.menu_unhide);
        clickOk();
        // Unhiding moves both files back under their original names in Pictures/Cats.
        waitFor(() -> new File(cats, "cat1.jpg").exists() && new File(cats, "cat2.jpg").exists());
        assertFalse(names(hidden).contains("cat1.img.pg.jpg"));
    }

    @Test
    public void renameRefusesEmptyAndTooLongNames() throws Exception {
        unlock(Activity.RESULT_OK);
        HM.getInstance(activity).hideFolders(activity, new java.util.ArrayList(Arrays.asList(visibleFolder("Dogs"))));
        // The two tab switches reload the list, so Dogs is found on the hidden tab.
        showTab(0);
        showTab(1);
        waitFor(() -> position("Dogs") >= 0);

        // An empty name and a 31-character name are both refused with the same toast;
        // ShadowToast.reset between them makes sure the second check reads a new toast.
        rename("Dogs", "");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rename("Dogs", "abcdefghijabcdefghijabcdefghij1");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        // The list is reloaded before the valid rename so that the cell lookup sees fresh
        // positions.
        showTab(0);
        showTab(1);
        waitFor(() -> position("Dogs") >= 0);

        // A valid name replaces the display name, and the old name is gone from the list.
        rename("Dogs", "Good dogs");
        waitFor(() -> position("Good dogs") >= 0);
        assertEquals(-1, position("Dogs"));
    }

    @Test
    public void unhideKeepsTheCountOfFoldersStillHiddenAndPinMovesAFolderFirst() throws Exception {
        unlock(Activity.RESULT_OK);
        HM.getInstance(activity).hideFolders(activity, new java.util.ArrayList(Arrays.asList(visibleFolder("Cats"))));
        HM.getInstance(activity).hideFolders(activity, new java.util.ArrayList(Arrays.asList(visibleFolder("Dogs"))));
        showTab(0);
        showTab(1);
        waitFor(() -> position("Cats") >= 0 && position("Dogs") >= 0);
        // Cats starts after at least one other folder, so reaching position 0 shows that pinning
        // had an effect.
        assertTrue(position("Cats") > 0);

        action("Cats", R.id.menu_pin_top);
        waitFor(() -> position("Cats") == 0);

        action("Cats", R.id.menu_unhide);
        clickOk();
        waitFor(() -> new File(cats, "cat1.jpg").exists() && position("Cats") == -1);
        // the tiles and the folder just unhidden are not counted: Dogs alone stays hidden
        assertEquals(1, (int) new AppPrefs(activity).getLastKnownNumOfImageFolders().get());
    }

    @Test
    public void decoyPatternShowsOnlyTheVisibleTab() throws Exception {
        // Dogs is hidden before the unlock, so the decoy view has a hidden folder to keep out of
        // sight.
        HM.getInstance(activity).hideFolders(activity, new java.util.ArrayList(Arrays.asList(visibleFolder("Dogs"))));
        // Answering with result code 8 instead of RESULT_OK leads to the view asserted next: tabs
        // gone, visible folders only, and no hide action in the action mode.
        unlock(8);
        waitFor(() -> activity.tabLayout.getVisibility() == View.GONE && activity.showingVisible && position("Cats") >= 0);
        assertEquals(-1, position("Dogs"));
        assertFalse(longPress("Cats").getMenu().findItem(R.id.menu_hide).isVisible());
    }

    @Test
    public void mediaFilterSwitchesTheListToVideoFolders() throws Exception {
        // A video under Movies/Clips gives the media filter a video folder to switch to.
        write(new File(ext, "Movies/Clips/clip1.mp4"));
        unlock(Activity.RESULT_OK);
        showTab(0);
        waitFor(() -> position("Cats") >= 0);
        assertEquals(-1, position("Clips"));

        // A RoboMenuItem with the media_filter id calls the handler as a toolbar tap would. The
        // options appear in the latest popup window, and its child 1 stores filter value 1 and
        // lists video folders.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.media_filter));
        android.view.ViewGroup options = (android.view.ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        options.getChildAt(1).performClick();
        waitFor(() -> position("Clips") >= 0 && position("Cats") == -1);
        assertEquals(1, (int) new AppPrefs(activity).getMediaFilterOption().get());
    }

    @Test
    public void paidFolderStyleNeedsTheLicence() throws Exception {
        unlock(Activity.RESULT_OK);
        AppPrefs prefs = new AppPrefs(activity);
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.style));
        Dialog styles = ShadowDialog.getLatestDialog();

        // Style 2 is refused without a licence: the stored type stays 0 and a different dialog
        // replaces the style dialog, while style 1 is stored as 1 at once.
        styles.findViewById(R.id.v_style_wrapper_2).performClick();
        waitFor(() -> true);
        assertEquals(0, (int) prefs.getFolderViewType().get());
        assertTrue(ShadowDialog.getLatestDialog() != styles);

        styles.findViewById(R.id.v_style_wrapper_1).performClick();
        assertEquals(1, (int) prefs.getFolderViewType().get());
    }

    @Test
    public void tappingAFolderOpensItsMediaList() throws Exception {
        unlock(Activity.RESULT_OK);
        showTab(0);
        waitFor(() -> position("Cats") >= 0);
        // Tapping a cell starts MediaListActivity_.
        cell("Cats").performClick();
        waitFor(() -> true);
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaListActivity_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aFolderOnTheSdCardIsHiddenInPlaceThroughAdvancedHiding() throws Exception {
        // a removable card on its own file system, so a rename to shared storage fails as on a phone
        File card = Files.createTempDirectory(new File("/dev/shm").toPath(), "card").toFile();
        write(new File(card, "DCIM/Trip/sd_lake_01.jpg"));
        write(new File(card, "DCIM/Trip/sd_lake_02.jpg"));
        // The card is registered as a mounted, removable volume with fs UUID 1A2B-3C4D, and the
        // tree URI granted later names the same UUID.
        StorageManager storage = activity.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:8,1", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1A2B-3C4D").build());
        // StorageUtil keeps the card it found first for the process, and this JVM's earlier tests had none
        ReflectionHelpers.setStaticField(app.ui.StorageUtil.class, "initialized", false);
        unlock(Activity.RESULT_OK);
        showTab(0);
        waitFor(() -> position("Trip") >= 0);

        // Hiding on the card takes several steps: the hide confirmation, a notice that advanced
        // hiding is needed, and a guide whose positive button closes it and opens the folder
        // picker. After the picker returns the card's root tree with read and write grants, hiding
        // is confirmed once more.
        action("Trip", R.id.menu_hide);
        clickOk(); // hide
        clickOk(); // advanced hiding is needed
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        guide.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse("the guide closes for the folder picker", guide.isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A tree URI from the external-storage documents provider rooted at the card's UUID, as
        // the picker returns for the card's root.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        waitFor(() -> true);
        clickOk(); // hide, now with the card granted

        File trip = new File(card, "DCIM/Trip");
        // On the card, files are renamed in place with .img.pg appended, e.g. sd_lake_01.jpg
        // becomes sd_lake_01.jpg.img.pg, rather than being moved into a .pg folder as on shared
        // storage.
        waitFor(() -> names(trip).contains("sd_lake_01.jpg.img.pg") && names(trip).contains("sd_lake_02.jpg.img.pg")
                && position("Trip") == -1);
        // ImageStoreDAO lists the hidden path, and on the hidden tab the folder counts both files.
        assertTrue(app.dao.ImageStoreDAO.getInstance().getPaths().contains(new File(trip, "sd_lake_01.jpg.img.pg").getAbsolutePath()));
        showTab(1);
        waitFor(() -> position("Trip") >= 0);
        assertEquals(2, ((Folder) activity.getFolders().get(position("Trip"))).fileCount);
    }

    // ---- helpers ----

    /** The device's part: mounted shared storage, and all-files access granted in the system settings. */
    private static void grantAllFilesAccess() {
        // Mounts shared storage with an "emulated" external dir and sets the
        // MANAGE_EXTERNAL_STORAGE app op to allowed for this app's uid and package.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(),
                        android.app.AppOpsManager.MODE_ALLOWED);
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // The content is text naming the file, since the tests look only at existence and names.
        Files.write(file.toPath(), ("image " + file.getName()).getBytes("UTF-8"));
    }

    private static java.util.List<String> names(File dir) {
        String[] list = dir.list();
        // dir.list() gives null for a missing directory; returning an empty list keeps contains
        // checks false instead of throwing.
        return list == null ? java.util.Collections.emptyList() : Arrays.asList(list);
    }

    /** Runs the main looper while background work goes on, until cond holds (20 s at most). */
    private void waitFor(BooleanSupplier cond) {
        // On timeout the message lists the current folders, and an interrupt becomes an
        // AssertionError, so callers need no throws clause.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; folders: " + activity.getFolders());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void showTab(int index) {
        // Tab 0 is the visible list and tab 1 the hidden one. The wait ends only when
        // showingVisible matches the chosen tab and loadingFolders is false, so positions read
        // afterwards come from the finished load.
        activity.tabLayout.getTabAt(index).select();
        waitFor(() -> activity.showingVisible == (index == 0) && !activity.loadingFolders);
    }

    private int position(String name) {
        // A linear search by displayName returning -1 when absent, which tests use to assert that
        // a folder left the list.
        java.util.List folders = activity.getFolders();
        for (int i = 0; i < folders.size(); i++) {
            if (name.equals(((Folder) folders.get(i)).displayName)) {
                return i;
            }
        }
        return -1;
    }

    private Folder visibleFolder(String name) {
        // Reads MediaDao's image folders rather than the on-screen list, so it works before any
        // tab is shown; an unknown name fails the test.
        for (Object o : app.dao.MediaDao.getImageFolders(activity)) {
            if (name.equals(((Folder) o).displayName)) {
                return (Folder) o;
            }
        }
        throw new AssertionError("no visible folder " + name);
    }

    /** Long-presses the folder's cell and picks the action mode's item. */
    private void action(String folder, int itemId) {
        ActionMode mode = longPress(folder);
        // The item must be visible in the action mode, or the test fails before triggering it.
        assertTrue(mode.getMenu().findItem(itemId).isVisible());
        mode.getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> true);
    }

    /** Long-presses the folder's cell: the action mode starts. */
    private ActionMode longPress(String folder) {
        cell(folder).performLongClick();
        waitFor(() -> true);
        // The action mode is read from the activity's private actionMode field.
        return ReflectionHelpers.getField(activity, "actionMode");
    }

    /** The folder's cell in the laid-out grid. */
    private View cell(String folder) {
        int pos = position(folder);
        RecyclerView list = activity.folderRecycler;
        // Measuring and laying out at 1080×1920 binds the cells, so
        // findViewHolderForAdapterPosition can return the holder for the folder's position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no cell for " + folder, holder);
        return holder.itemView;
    }

    private void clickOk() {
        // Presses the positive button of the latest dialog, which must be showing, then idles
        // once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private void rename(String folder, String newName) {
        action(folder, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.v_title);
        // The rename dialog opens filled with the current name.
        assertEquals(folder, input.getText().toString());
        input.setText(newName);
        clickOk();
    }
}

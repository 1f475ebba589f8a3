package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.AppPrefs;
import stubs.media.MediaStoreProvider;

/**
 * The folder list as the launcher runs it: unlocked through the pattern screen's answer, then hide,
 * unhide and rename through the action mode, with the files on Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    private File ext;
    private File cats;
    private File dogs;
    private ActivityController<FolderListActivity_> controller;
    private FolderListActivity_ activity;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        FolderListActivity.fakeModeActive = false;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ext = Environment.getExternalStorageDirectory();
        cats = new File(ext, "Pictures/Cats");
        dogs = new File(ext, "Pictures/Dogs");
        write(new File(cats, "cat1.jpg"));
        write(new File(cats, "cat2.jpg"));
        write(new File(dogs, "dog1.jpg"));

        grantAllFilesAccess();
        controller = Robolectric.buildActivity(FolderListActivity_.class);
        // a saved pattern: the launcher asks the pattern screen to verify it
        new AppPrefs(controller.get()).getSavedPattern().put("0123");
        activity = controller.setup().get();
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1313, lock.requestCode);
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
    }

    @After
    public void tearDown() {
        waitFor(() -> true);
        controller.pause().stop().destroy();
    }

    @Test
    public void hideFromVisibleTabThenUnhide() throws Exception {
        showTab(0);
        waitFor(() -> position("Cats") >= 0 && position("Dogs") >= 0);

        action("Cats", R.id.menu_hide);
        clickOk();
        File hidden = new File(ext, ".pg/Cats");
        waitFor(() -> names(hidden).contains("cat1.img.pg.jpg") && names(hidden).contains("cat2.img.pg.jpg"));
        assertFalse(new File(cats, "cat1.jpg").exists());
        assertTrue(new File(hidden, ".nomedia").exists());

        showTab(1);
        waitFor(() -> position("Cats") >= 0);
        assertEquals(-1, position("Dogs"));

        action("Cats", R.id.menu_unhide);
        clickOk();
        waitFor(() -> new File(cats, "cat1.jpg").exists() && new File(cats, "cat2.jpg").exists());
        assertFalse(names(hidden).contains("cat1.img.pg.jpg"));
    }

    @Test
    public void renameRefusesEmptyAndTooLongNames() throws Exception {
        HM.getInstance(activity).hideFolders(activity, new java.util.ArrayList(Arrays.asList(visibleFolder("Dogs"))));
        showTab(0);
        showTab(1);
        waitFor(() -> position("Dogs") >= 0);

        rename("Dogs", "");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rename("Dogs", "abcdefghijabcdefghijabcdefghij1");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        showTab(0);
        showTab(1);
        waitFor(() -> position("Dogs") >= 0);

        rename("Dogs", "Good dogs");
        waitFor(() -> position("Good dogs") >= 0);
        assertEquals(-1, position("Dogs"));
    }

    // ---- helpers ----

    /** What the user does in the system settings: all-files access for this app (Android 11+). */
    private static void grantAllFilesAccess() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(),
                        android.app.AppOpsManager.MODE_ALLOWED);
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("image " + file.getName()).getBytes("UTF-8"));
    }

    private static java.util.List<String> names(File dir) {
        String[] list = dir.list();
        return list == null ? java.util.Collections.emptyList() : Arrays.asList(list);
    }

    /** Runs the main looper while background work goes on, until cond holds (20 s at most). */
    private void waitFor(BooleanSupplier cond) {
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
        activity.tabLayout.getTabAt(index).select();
        waitFor(() -> activity.showingVisible == (index == 0) && !activity.loadingFolders);
    }

    private int position(String name) {
        java.util.List folders = activity.getFolders();
        for (int i = 0; i < folders.size(); i++) {
            if (name.equals(((Folder) folders.get(i)).displayName)) {
                return i;
            }
        }
        return -1;
    }

    private Folder visibleFolder(String name) {
        for (Object o : app.dao.MediaDao.getImageFolders(activity)) {
            if (name.equals(((Folder) o).displayName)) {
                return (Folder) o;
            }
        }
        throw new AssertionError("no visible folder " + name);
    }

    /** Long-presses the folder's cell and picks the action mode's item. */
    private void action(String folder, int itemId) {
        int pos = position(folder);
        RecyclerView list = activity.folderRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no cell for " + folder, holder);
        holder.itemView.performLongClick();
        waitFor(() -> true);
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        assertTrue(mode.getMenu().findItem(itemId).isVisible());
        mode.getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> true);
    }

    private void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private void rename(String folder, String newName) {
        action(folder, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.v_title);
        assertEquals(folder, input.getText().toString());
        input.setText(newName);
        clickOk();
    }
}

/*
 * Runs BrowserExplorer_ under Robolectric with a plain Application and checks the in-app browser
 * screen. The search bar opens a URL as a custom tab carrying a star action, and opens other text
 * as a web search. The star's PendingIntent stores a bookmark in the .bookmarks file, which the
 * list then shows. Edit and delete rewrite that file, and the search bar menu turns the browser
 * tile off. setUp clears the static instance fields of HM and BookmarkDao, so each test builds
 * them afresh.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.app.privacygallery.hide.HM;
import app.dao.BookmarkDao;
import com.elrerex.app.privacygallery.model.Bookmark;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserExplorerTest {

    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkDao.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper while background work goes on, until cond holds (20 s at most). */
    static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Each pass idles first and checks second, so even a condition that is already true
        // returns only after queued main-thread work has run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private ActivityController<BrowserExplorer_> open() throws InterruptedException {
        ActivityController<BrowserExplorer_> controller = Robolectric.buildActivity(BrowserExplorer_.class).setup();
        // the bookmarks are read in the background
        waitFor(() -> ReflectionHelpers.getField(controller.get(), "bookmarks") != null);
        return controller;
    }

    /**
     * Takes the EditText among the search bar's direct children and fires the search editor
     * action, which is what submits the text.
     */
    private static void typeInSearchBar(BrowserExplorer_ activity, String text) {
        MaterialSearchBar bar = activity.findViewById(R.id.v_searchbar);
        EditText input = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                input = (EditText) bar.getChildAt(i);
            }
        }
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Returns the raw text of the .bookmarks file, or an empty string when no file exists yet, so
     * contains checks just fail.
     */
    private static String bookmarksFile() throws Exception {
        File file = new File(HM.ensurePgFolder(), ".bookmarks");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void searchBarOpensAUrlAsItIsAndOtherTextAsASearch() throws Exception {
        BrowserExplorer_ activity = open().get();
        // With no bookmarks stored, the empty-list view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_no_items).getVisibility());

        typeInSearchBar(activity, "https://example.org");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://example.org"), tab.getData());
        // The session extra marks the intent as a custom tab, and the action button bundle holds
        // the star.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertNotNull("the tab carries the star action", tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE));

        typeInSearchBar(activity, "cats");
        // Text that is not a URL becomes a web search query.
        assertEquals(Uri.parse("https://www.google.com/search?q=cats"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.v_google_hot_trends).performClick();
        assertEquals(Uri.parse("https://trends.google.com/trends/trendingsearches/daily"),
                shadowOf(activity).getNextStartedActivity().getData());
        // what the folder list's browser tile calls
        BrowserExplorerBase.openBrowserExplorer(activity);
        assertEquals(BrowserExplorer_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void starInTheTabAddsABookmarkTheListShows() throws Exception {
        ActivityController<BrowserExplorer_> controller = open();
        BrowserExplorer_ activity = controller.get();
        typeInSearchBar(activity, "https://example.org");
        Bundle action = shadowOf(activity).getNextStartedActivity().getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        // The star's PendingIntent is taken from the action button bundle, so the test can fire it
        // as the browser would.
        PendingIntent star = action.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);

        // the browser fills in the page's URL when the star is tapped
        controller.pause().stop();
        // The activity is already stopped, as it is while the tab is in front, so the bookmark has
        // to be written from the intent alone; send supplies the page's URL as the intent data.
        star.send(app, 0, new Intent().setData(Uri.parse("https://example.org/a")));
        ShadowLooper.idleMainLooper();
        assertTrue(bookmarksFile().contains("https://example.org/a"));
        // Restarting makes the activity read the bookmarks again in the background, hence the wait
        // for one item.
        controller.restart().resume();
        RecyclerView list = activity.findViewById(R.id.v_recycleview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out at 480×800 makes the RecyclerView bind its first row so its
        // views can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // The title is derived from the URL's host, and the subtitle is the full URL.
        assertEquals("example.org", ((TextView) row.findViewById(R.id.v_bm_title)).getText().toString());
        assertEquals("https://example.org/a", ((TextView) row.findViewById(R.id.v_bm_subtitle)).getText().toString());

        // tapping the row opens its page
        row.performClick();
        assertEquals(Uri.parse("https://example.org/a"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void editAndDeleteChangeTheBookmarksFile() throws Exception {
        // Stored before the activity opens, so its background read finds one bookmark.
        BookmarkDao.getInstance().append(bookmark("example.org", "https://example.org/a"));
        BrowserExplorer_ activity = open().get();
        assertEquals(1, activity.getBookmarks().size());

        // Edits the first bookmark; the new title reaches the file once the positive button is
        // pressed and the looper idles.
        activity.showEditDialog(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.v_title);
        title.setText("My page");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bookmarksFile().contains("\"title\":\"My page\""));

        // Deleting the only bookmark removes it from the file and from the list, and the empty
        // view comes back.
        activity.deleteBookmarkAt(0);
        ShadowLooper.idleMainLooper();
        assertFalse(bookmarksFile().contains("https://example.org/a"));
        assertEquals(0, activity.getBookmarks().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_no_items).getVisibility());
    }

    private static Bookmark bookmark(String title, String url) {
        Bookmark b = new Bookmark();
        b.title = title;
        b.url = url;
        return b;
    }

    @Test
    public void searchBarMenuHidesTheBrowserTile() throws Exception {
        BrowserExplorer_ activity = open().get();
        MaterialSearchBar bar = activity.findViewById(R.id.v_searchbar);
        // performIdentifierAction fires the dont_show item as a tap would. The confirmation it
        // opens is a framework AlertDialog, so ShadowAlertDialog is used to find it.
        bar.getMenu().getMenu().performIdentifierAction(R.id.dont_show, 0);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new app.core.AppPrefs(activity).getShowBrowser().get());
        // Confirming stores showBrowser as false and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortTitleKeepsTheWholeHostOfAUrlWithoutScheme() {
        assertEquals("example.org", Bookmark.genShortTitleByUrl("www.example.org/a"));
        assertEquals("example.org", Bookmark.genShortTitleByUrl("https://example.org/a"));
    }
}

package com.elrerex.app.privacygallery;

import static com.elrerex.app.privacygallery.BrowserExplorerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Configure;
import com.elrerex.app.privacygallery.model.TumblrItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.tumblr.TumblrUtil;
import oauth.OAuthToken;
import oauth.TumblrOAuthClient;
import standin.tumblr.TumblrStandInServer;

@RunWith(RobolectricTestRunner.class)
public class TumblrExplorerTest {

    /**
     * Created and started fresh for each test and stopped in tearDown, so no posts or tokens carry
     * over between tests.
     */
    private TumblrStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes the next HM.getInstance build a new HM for this
        // test's application and storage, not reuse one from an earlier test.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // a fresh event bus: the last test's main-thread poster may still wait for a message its looper dropped
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // getBaseUrl is read only after start(), so the URLs handed to TumblrUtil below match this
        // running server.
        server = new TumblrStandInServer(0);
        server.start();
        // These properties carry the server's address and credentials. The API base is the
        // server's /v2 path, and the later assertions that item URLs begin with the server's base
        // URL depend on them.
        System.setProperty(TumblrUtil.OAUTH_BASE_URL, server.getBaseUrl());
        System.setProperty(TumblrUtil.API_BASE_URL, server.getBaseUrl() + "/v2");
        System.setProperty(TumblrUtil.CONSUMER_KEY, TumblrStandInServer.CONSUMER_KEY);
        System.setProperty(TumblrUtil.CONSUMER_SECRET, TumblrStandInServer.CONSUMER_SECRET);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the latest dialog Robolectric recorded, cast to the AppCompat AlertDialog, or null
     * if none has been shown yet.
     */
    private static AlertDialog shownDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Used as a waitFor condition, so it checks for null first and must not throw while no dialog
     * exists. It is true only while the latest dialog is showing and its styled description equals
     * message exactly.
     */
    private static boolean dialogShows(String message) {
        AlertDialog d = shownDialog();
        return d != null && d.isShowing()
                && message.equals(((TextView) d.findViewById(R.id.md_styled_dialog_description)).getText().toString());
    }

    /** What the browser does on the authorization page: the user allows, the page redirects to the callback. */
    private static String allow(String authorizationUrl) throws Exception {
        // openConnection does not contact the server yet. The request goes out when the header is
        // first read.
        HttpURLConnection c = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        // With redirects followed, the connection would fetch the callback URL itself and the
        // Location header of the redirect would be lost.
        c.setInstanceFollowRedirects(false);
        // Reading the header performs the request. The result is null if the response carries no
        // Location header.
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    /**
     * Three-legged OAuth without a WebView. The same request token is used for the authorization
     * URL and for the exchange, the verifier is read from the callback's query, and the resulting
     * access token is saved for the app.
     */
    private void signIn() throws Exception {
        TumblrOAuthClient client = TumblrUtil.getOAuthClient();
        OAuthToken requestToken = client.getRequestToken();
        Uri callback = Uri.parse(allow(client.getAuthorizationUrl(requestToken)));
        TumblrUtil.saveAccessToken(app, client.getAccessToken(requestToken, callback.getQueryParameter("oauth_verifier")));
    }

    /**
     * Runs the explorer through create, start and resume with the feed type extra, then blocks
     * until the first page has arrived. No second page has been asked for yet.
     */
    private TumblrExplorer_ openFeed(int type) throws Exception {
        TumblrExplorer_ explorer = Robolectric.buildActivity(TumblrExplorer_.class,
                new Intent(app, TumblrExplorer_.class).putExtra("type", type)).setup().get();
        waitFor(() -> explorer.getItems().size() > 0);
        return explorer;
    }

    /**
     * Collects the post URLs of items at indices from (inclusive) to to (exclusive). The tests
     * pass 0..20 and 20..40 as the first and second page.
     */
    private static Set<String> postUrls(ArrayList items, int from, int to) {
        Set<String> urls = new HashSet<>();
        for (int i = from; i < to; i++) {
            urls.add(((TumblrItem) items.get(i)).postUrl);
        }
        return urls;
    }

    @Test
    public void feedLoadsPageAfterPageAndOpensAPhoto() throws Exception {
        signIn();
        TumblrExplorer_ explorer = openFeed(0);
        ArrayList items = explorer.getItems();
        // The first load holds exactly one page.
        assertEquals(TumblrStandInServer.PAGE_SIZE, items.size());
        assertTrue(((TumblrItem) items.get(0)).url.startsWith(server.getBaseUrl() + "/img/"));

        // Without layOut the RecyclerView has no child views, and getChildAt(0) would return null.
        RecyclerView list = explorer.findViewById(R.id.v_recycleview);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.v_photo).performClick();
        // Robolectric only records the started intent. The viewer is then built by hand from that
        // same intent to check it received the first item.
        Intent viewerIntent = shadowOf(explorer).getNextStartedActivity();
        assertEquals(TumblrViewer_.class.getName(), viewerIntent.getComponent().getClassName());
        TumblrViewer_ viewer = Robolectric.buildActivity(TumblrViewer_.class, viewerIntent).setup().get();
        assertEquals(((TumblrItem) items.get(0)).blogName, ((TextView) viewer.findViewById(R.id.tb_blogname)).getText().toString());

        // scrolling to the end of the list loads the next page
        list.scrollBy(0, 1000000);
        // Waits until exactly two pages are loaded. A third page, or the same page loaded twice,
        // would leave a different size.
        waitFor(() -> explorer.getItems().size() == 2 * TumblrStandInServer.PAGE_SIZE);
        Set<String> first = postUrls(explorer.getItems(), 0, 20);
        Set<String> second = postUrls(explorer.getItems(), 20, 40);
        // retainAll keeps the intersection of the two pages. Empty means no post of page two
        // repeats one from page one.
        second.retainAll(first);
        assertTrue("the second page holds other posts", second.isEmpty());
    }

    /**
     * An exact 480×1600 measure and layout makes the adapter bind the rows that fit, so child
     * views exist to click.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void cachedFeedsLoadTheirNextPageToo() throws Exception {
        signIn();
        // Here the next page is requested by calling loadMoreItems directly, not by scrolling.
        TumblrExplorer_ explorer = openFeed(2);
        assertEquals(TumblrStandInServer.PAGE_SIZE, explorer.getItems().size());
        explorer.loadMoreItems();
        waitFor(() -> explorer.getItems().size() == 2 * TumblrStandInServer.PAGE_SIZE);
        assertEquals(2 * TumblrStandInServer.PAGE_SIZE, explorer.getItems().size());
        Set<String> second = postUrls(explorer.getItems(), 20, 40);
        // The second page's URLs are intersected with the first page's, and the result must be
        // empty.
        second.retainAll(postUrls(explorer.getItems(), 0, 20));
        assertTrue(second.isEmpty());
    }

    @Test
    public void savingAPhotoWritesItIntoTheHiddenDownloadFolderAndAnHttpErrorWritesNothing() throws Exception {
        signIn();
        TumblrExplorer_ explorer = openFeed(0);
        // The saved photo is expected in the Download subfolder of HM's pg folder.
        File download = new File(HM.ensurePgFolder(), "Download");

        // The download runs in the background. Its end is observed only through the dialog it
        // shows.
        explorer.downloadPhoto(server.getBaseUrl() + "/img/2.png");
        waitFor(() -> dialogShows(app.getString(R.string.download_completed)));
        // The saved name is the remote file name with .img.pg appended, and its bytes must match
        // the server's image 2.
        File saved = new File(download, "2.png.img.pg");
        assertArrayEquals(server.getImage(2), Files.readAllBytes(saved.toPath()));
        // The record is keyed by the public Downloads path and links it to the hidden folder, with
        // one image counted after this save.
        Configure record = HM.findConfigureByPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        assertEquals(download.getAbsolutePath(), record.hideFolderPath);
        assertEquals(1, record.imgCount);
        // Dismissed so the completion dialog is not left showing when the failure dialog is
        // awaited next.
        shownDialog().dismiss();

        // This path makes the server answer with an error. Afterwards no file may exist for it,
        // and the folder must still hold exactly one .img.pg file.
        explorer.downloadPhoto(server.getBaseUrl() + "/img/404.png");
        waitFor(() -> dialogShows(app.getString(R.string.download_failed)));
        assertFalse(new File(download, "404.png.img.pg").exists());
        assertEquals(1, download.list((d, name) -> name.endsWith(".img.pg")).length);
    }

    @Test
    public void dontShowHidesTheTumblrTile() throws Exception {
        signIn();
        TumblrExplorer_ explorer = openFeed(0);
        // The menu item opens a confirmation dialog, and its positive button confirms.
        shadowOf(explorer).clickMenuItem(R.id.dont_show);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click before the preference and the finishing
        // state are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(new app.core.AppPrefs(app).getShowTumblr().get());
        assertTrue(explorer.isFinishing());
    }
}

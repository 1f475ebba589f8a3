package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.tumblr.TumblrOAuthActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppPrefs;
import app.dao.MediaDao;
import app.tumblr.TumblrUtil;
import standin.tumblr.TumblrStandInServer;
import stubs.media.MediaStoreProvider;

/** The Tumblr tile of the folder list, signed in from the start against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TumblrSignInTest {

    private TumblrStandInServer server;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<FolderListActivity_> controller;
    private FolderListActivity_ activity;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // a fresh event bus: the last test's main-thread poster may still wait for a message its looper dropped
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        // A static flag outlives a single test in the same process, so it is reset before each
        // one.
        FolderListActivity.fakeModeActive = false;
        server = new TumblrStandInServer(0);
        server.start();
        System.setProperty(TumblrUtil.OAUTH_BASE_URL, server.getBaseUrl());
        System.setProperty(TumblrUtil.API_BASE_URL, server.getBaseUrl() + "/v2");
        System.setProperty(TumblrUtil.CONSUMER_KEY, TumblrStandInServer.CONSUMER_KEY);
        System.setProperty(TumblrUtil.CONSUMER_SECRET, TumblrStandInServer.CONSUMER_SECRET);
        // Registers the stub media provider under the media authority, so MediaDao's folder
        // queries are answered from files on the shadow storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Adds an external storage volume, and allows the all-files-access app-op for this app's
        // uid and package.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        controller = Robolectric.buildActivity(FolderListActivity_.class);
        // The pattern must be saved before setup() runs onCreate. It is written through the
        // controller's not-yet-created activity.
        new AppPrefs(controller.get()).getSavedPattern().put("0123");
        activity = controller.setup().get();
        // The lock screen is never launched. Answering its request with RESULT_OK by hand unlocks
        // the folder list as if the pattern were drawn.
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
        // the special tiles show once something is hidden
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/Cats/cat1.jpg");
        photo.getParentFile().mkdirs();
        // Three bytes are enough, because the file only has to exist under a folder MediaDao
        // lists.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Hides every image folder MediaDao finds, here just Pictures/Cats.
        HM.getInstance(activity).hideFolders(activity, MediaDao.getImageFolders(activity));
    }

    @After
    public void tearDown() {
        // The condition holds at once, so this only idles the main looper once before teardown.
        waitFor(() -> true);
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void tumblrTileSignsInAndShowsTheUserName() throws Exception {
        // The Tumblr tile is listed only on the second tab.
        showInvisibleTab();
        tile().performClick();
        // While signed out, tapping the tile shows a dialog whose positive button starts the
        // sign-in.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (page[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The folder list starts the OAuth page with request code 2123, and the same code comes
        // back with the result.
        assertEquals(2123, page[0].requestCode);
        TumblrOAuthActivity_ oauth = Robolectric.buildActivity(TumblrOAuthActivity_.class, page[0].intent).setup().get();
        WebView web = oauth.findViewById(R.id.v_webiview);
        // the user allows the app on the authorization page, which redirects to the callback
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        // Handing the redirect target to onPageStarted is what the WebView would report on
        // redirect. The OAuth activity is expected to read the callback there and set its result.
        shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
        c.disconnect();
        // Robolectric does not deliver results between activities, so the OAuth activity's code
        // and data are passed back with its original intent.
        shadowOf(activity).receiveResult(page[0].intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());

        AppPrefs prefs = new AppPrefs(activity);
        // The user name arrives from a background request, hence the wait rather than an immediate
        // check.
        waitFor(() -> TumblrStandInServer.USER_NAME.equals(prefs.getTumblrUserName().get()));
        assertTrue(TumblrUtil.isAuthorized(activity));
        // Switching tabs again reloads the folder list, so the tile is rebound with the new name.
        showInvisibleTab();
        assertEquals(TumblrStandInServer.USER_NAME, ((TextView) tile().findViewById(R.id.v_folder_name)).getText().toString());

        // signed in, the tile opens the feed; its menu logs out, and the tile offers the sign-in again
        tile().performClick();
        // When signed in, the tile starts the feed with a plain start, not for a result.
        Intent feedIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TumblrExplorer_.class.getName(), feedIntent.getComponent().getClassName());
        TumblrExplorer_ feed = Robolectric.buildActivity(TumblrExplorer_.class, feedIntent).setup().get();
        // Logging out must both finish the feed and clear the stored authorization.
        shadowOf(feed).clickMenuItem(R.id.logout);
        assertTrue(feed.isFinishing());
        assertFalse(TumblrUtil.isAuthorized(activity));
        tile().performClick();
        // The condition holds at once, so this only idles the looper once, letting the tap's
        // dialog show.
        waitFor(() -> true);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.sign_authorize_request),
                ((TextView) offer.findViewById(R.id.md_styled_dialog_description)).getText().toString());
    }

    // ---- helpers ----

    private void showInvisibleTab() {
        // Selecting tab 0 first and waiting for it makes selecting tab 1 a real change, so it
        // reloads even if tab 1 was already selected.
        activity.tabLayout.getTabAt(0).select();
        waitFor(() -> activity.showingVisible && !activity.loadingFolders);
        activity.tabLayout.getTabAt(1).select();
        // tumblrPosition() >= 0 also makes sure the tile is among the loaded folders.
        waitFor(() -> !activity.showingVisible && !activity.loadingFolders && tumblrPosition() >= 0);
    }

    /**
     * The Tumblr tile is the internet folder whose id is 0. Returns -1 if no such folder is
     * listed.
     */
    private int tumblrPosition() {
        List folders = activity.getFolders();
        for (int i = 0; i < folders.size(); i++) {
            Folder f = (Folder) folders.get(i);
            if (f.isInternet() && f.id == 0) {
                return i;
            }
        }
        return -1;
    }

    private View tile() {
        RecyclerView list = activity.folderRecycler;
        // An exact measure and layout makes the RecyclerView bind its visible rows.
        // findViewHolderForAdapterPosition returns null for rows not laid out, and for position
        // -1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(tumblrPosition());
        assertNotNull("the Tumblr tile is on screen", holder);
        return holder.itemView;
    }

    /** Runs the main looper while background work goes on, until cond holds (20 s at most). */
    private void waitFor(BooleanSupplier cond) {
        // The deadline is 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so the condition sees the results of posted
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message adds the tab and loading state and the folder list, which the
                // conditions used here depend on.
                throw new AssertionError("timed out; visible:" + activity.showingVisible + " loading:" + activity.loadingFolders + " folders:" + activity.getFolders());
            }
            try {
                // A short sleep lets background threads progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

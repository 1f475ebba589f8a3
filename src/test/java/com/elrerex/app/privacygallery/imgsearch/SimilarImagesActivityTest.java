/*
 * Drives the similar-image search screen end to end against a local ImageSearchServer, whose base
 * URL each test writes into the view model's settings before the screen opens. Each test writes a
 * small JPEG and starts the screen through SimilarImagesActivity.start from a plain host activity.
 * It then polls the main looper until the web view has loaded a URL or a toast has appeared. The
 * server records every upload, so the first test can match the bytes sent against the image behind
 * the id in the results URL. The second test checks that a refused upload leaves the web view
 * empty.
 */
package com.elrerex.app.privacygallery.imgsearch;

import static org.junit.Assert.assertArrayEquals;
import de.greenrobot.event.EventBus;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.elrerex.app.privacygallery.R;
import searchservice.ImageSearchServer;
import similarimages.SimilarImagesViewModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarImagesActivityTest {

    /**
     * Each setUp starts a fresh server and tearDown stops it. The refusal test swaps in a stricter
     * server, and tearDown then stops that one instead.
     */
    private ImageSearchServer server;

    @Before
    public void setUp() throws Exception {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The base URL must be in the settings file before searchFor opens the screen. commit
        // writes it synchronously, so it is already stored when the activity starts.
        server = new ImageSearchServer(0).startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(SimilarImagesViewModel.SETTINGS_FILE, 0).edit()
                .putString(SimilarImagesViewModel.SERVICE_BASE_URL_KEY, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the search screen from a media list for a small JPEG, as the media list's "search by image" does. */
    private static SimilarImagesActivity searchFor(String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Any small opaque image will do. The refusal test relies on this JPEG coming out larger
        // than the stricter server's limit.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(10, 150, 70));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity mediaList = Robolectric.buildActivity(Activity.class).setup().get();

        // start does not open the screen itself; it asks the host to start an activity.
        // Robolectric only records that intent, so the test takes it here and builds the screen
        // from it.
        SimilarImagesActivity.start(mediaList, photo);
        Intent started = shadowOf(mediaList).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(SimilarImagesActivity.class, started).setup().get();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper every 20 ms so that callbacks posted to
     * the main thread can run. On timeout it returns silently and leaves the failure to the
     * assertions that follow.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchByImageUploadsThePhotoAndLoadsTheResultsPage() throws Exception {
        WebView webView = searchFor("IMG_7.img.pg.jpg").findViewById(R.id.webview);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(url);
        // The results URL is the server's base URL plus this fixed search path. Everything after
        // the prefix is the id the server gave the upload.
        String prefix = server.baseUrl() + "/images/search?rpt=imageview&cbir_page=similar&cbir_id=";
        assertTrue(url, url.startsWith(prefix));
        assertEquals(1, server.receivedUploads().size());
        // Looking that id back up on the server proves the URL points at this very upload and not
        // at some other image.
        assertArrayEquals(server.receivedUploads().get(0), server.imageOf(url.substring(prefix.length())));
    }

    @Test
    public void anUploadTheServerRefusesShowsAnErrorAndLoadsNothing() throws Exception {
        // The server from setUp is stopped first. The replacement's base URL is then written over
        // the one setUp stored, so the screen talks to the stricter server.
        server.stop();
        // This service takes uploads of at most 100 bytes, so it refuses the photo.
        server = new ImageSearchServer(0, 100).startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(SimilarImagesViewModel.SETTINGS_FILE, 0).edit()
                .putString(SimilarImagesViewModel.SERVICE_BASE_URL_KEY, server.baseUrl()).commit();
        WebView webView = searchFor("IMG_8.img.pg.jpg").findViewById(R.id.webview);
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        // Exactly one upload reached the server, so the error comes from the server refusing it,
        // not from a request that was never sent.
        assertEquals(1, server.receivedUploads().size());
        // The toast text has to carry the HTTP reason phrase of the rejection.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Payload Too Large"));
        // A null last URL means the web view was never asked to load anything.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}

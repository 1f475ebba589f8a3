/*
 * Checks SimilarImagesViewModel on its own against a local ImageSearchServer, whose base URL setUp
 * stores in the view model's settings. A JPEG is written to the app's files dir, searchImages is
 * called, and waitFor polls the search result until it holds a URL. The test then checks that
 * exactly one upload arrived and that it begins with the JPEG marker bytes. It also checks that
 * the id in the URL names that same upload on the server.
 */
package similarimages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import searchservice.ImageSearchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarImagesViewModelTest {

    private ImageSearchServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ImageSearchServer(0).startServer();
        app = RuntimeEnvironment.getApplication();
        // The URL has to be stored before the view model is built and searches.
        app.getSharedPreferences(SimilarImagesViewModel.SETTINGS_FILE, 0).edit()
                .putString(SimilarImagesViewModel.SERVICE_BASE_URL_KEY, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsTheJpegAndPostsTheResultsUrlWithTheServersId() throws Exception {
        File photo = image("photo.jpg", Bitmap.CompressFormat.JPEG);
        SimilarImagesViewModel vm = new SimilarImagesViewModel(app);

        vm.searchImages(photo);
        String url = waitFor(() -> vm.getSearchResult().getValue());

        assertNotNull(url);
        List<byte[]> uploads = server.receivedUploads();
        assertEquals(1, uploads.size());
        byte[] sent = uploads.get(0);
        // 0xFF 0xD8 is the JPEG start-of-image marker. Masking with 0xff turns the signed bytes
        // into 255 and 216 before comparing.
        assertEquals(0xff, sent[0] & 0xff);
        assertEquals(0xd8, sent[1] & 0xff);
        String prefix = server.baseUrl() + "/images/search?rpt=imageview&cbir_page=similar&cbir_id=";
        assertTrue(url, url.startsWith(prefix));
        String id = url.substring(prefix.length());
        // Fetching the stored image by the id from the URL proves the URL refers to this upload.
        assertArrayEquals(sent, server.imageOf(id));
    }

    private File image(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 90));
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private interface Probe<T> {
        T get();
    }

    /**
     * Reads once before idling, so a value that is already set returns at once. Otherwise it idles
     * the main looper, sleeps 20 ms and reads again, for up to 15 seconds, and returns null on
     * timeout.
     */
    private static <T> T waitFor(Probe<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T value = probe.get();
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            value = probe.get();
        }
        return value;
    }
}

/*
 * Starts FileServer on port 9999 over a hidden folder in Robolectric's external storage and reads
 * from it with HttpURLConnection. The image at index 0 of the handed path list comes back with its
 * exact bytes and a JPEG content type. The index page built from the index.html asset carries the
 * folder name, the image link and the licence text. Index 1, which is outside the list, gets 404.
 */
package app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.dialog.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    @Test
    public void getOfAHiddenImageAnswersItsBytes() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), ".pg");
        File folder = new File(root, "Trip");
        assertTrue(folder.mkdirs());
        // Fixed bytes that only need to come back unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5};
        File image = new File(folder, "beach.jpg.img.pg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        // The server is given a list of paths, and /img/N serves entry N of that list.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        String indexHtml = SystemUtil.getAssetFile(RuntimeEnvironment.getApplication(), "index.html");

        // Requests follow straight after the constructor, and stop in finally frees the port even
        // when an assertion fails.
        FileServer server = new FileServer(9999, root, false, "Trip", "Get a licence", paths, indexHtml);
        try {
            HttpURLConnection img = open("http://127.0.0.1:9999/img/0");
            assertEquals(200, img.getResponseCode());
            assertEquals("image/jpeg", img.getContentType());
            assertArrayEquals(bytes, readAll(img.getInputStream()));

            String page = new String(readAll(open("http://127.0.0.1:9999/").getInputStream()), "UTF-8");
            assertTrue(page.contains("<title>Trip</title>"));
            assertTrue(page.contains("src=\"/img/0\""));
            assertTrue(page.contains("Get a licence"));
            // The page must contain no leftover "{{" sequence, so every template marker has been
            // filled.
            assertFalse(page.contains("{{"));

            // only the files handed over are served
            assertEquals(404, open("http://127.0.0.1:9999/img/1").getResponseCode());
        } finally {
            server.stop();
        }
    }

    /**
     * 5 s connect and read timeouts keep a stalled server from hanging the test.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, and try-with-resources closes it
     * even if a read fails.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

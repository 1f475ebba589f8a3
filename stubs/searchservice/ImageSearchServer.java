// Stand-in for the image-search service (the Yandex image upload and its results page), which can't be reached
// here. A small local HTTP server on 127.0.0.1: it takes an uploaded JPEG, keeps it under an id derived from its
// bytes, answers the JSON the app reads (cbir_id and the image's sizes), and serves a results page for that id.
// The app reaches it through the image-search base-URL setting (SimilarImagesViewModel.SERVICE_BASE_URL_KEY).
package searchservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class ImageSearchServer extends NanoHTTPD {

    public static final String UPLOAD_PATH = "/images-apphost/image-download";
    public static final String SEARCH_PATH = "/images/search";
    public static final String IMAGE_PATH = "/get-images-cbir/";

    private final Map<String, byte[]> images = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    private final int maxUploadBytes;

    /**
     * @param port 0 picks a free port; see {@link #baseUrl()}.
     */
    public ImageSearchServer(int port) {
        this(port, 8 * 1024 * 1024);
    }

    /**
     * @param maxUploadBytes larger uploads are refused with 413, as the service limits the upload size.
     */
    public ImageSearchServer(int port, int maxUploadBytes) {
        super("127.0.0.1", port);
        this.maxUploadBytes = maxUploadBytes;
    }

    public ImageSearchServer startServer() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Every upload body the server received, accepted or not, in order. */
    public List<byte[]> receivedUploads() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The stored image of an id the server gave out, or null. */
    public byte[] imageOf(String cbirId) {
        return images.get(cbirId);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (Method.POST.equals(session.getMethod()) && UPLOAD_PATH.equals(uri)) {
                return upload(readBody(session));
            }
            if (Method.GET.equals(session.getMethod()) && SEARCH_PATH.equals(uri)) {
                String id = session.getParms().get("cbir_id");
                return results(id);
            }
            if (Method.GET.equals(session.getMethod()) && uri.startsWith(IMAGE_PATH)) {
                String id = uri.substring(IMAGE_PATH.length());
                if (id.endsWith("/orig")) {
                    id = id.substring(0, id.length() - "/orig".length());
                }
                byte[] image = images.get(id);
                if (image != null) {
                    return newFixedLengthResponse(Response.Status.OK, "image/jpeg",
                            new java.io.ByteArrayInputStream(image), image.length);
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private Response upload(byte[] body) {
        received.add(body);
        if (body.length > maxUploadBytes) {
            return newFixedLengthResponse(Response.Status.PAYLOAD_TOO_LARGE, "application/json",
                    "{\"error\":\"image too large\"}");
        }
        // Only JPEG images are taken, as the service does for this upload path.
        if (body.length < 4 || (body[0] & 0xff) != 0xff || (body[1] & 0xff) != 0xd8) {
            return newFixedLengthResponse(Response.Status.UNSUPPORTED_MEDIA_TYPE, "application/json",
                    "{\"error\":\"not a JPEG image\"}");
        }
        String hash = sha256Hex(body);
        String cbirId = Integer.parseInt(hash.substring(0, 6), 16) + "/" + hash.substring(6, 28);
        images.put(cbirId, body);
        int[] size = jpegSize(body);
        String imagePath = IMAGE_PATH + cbirId + "/orig";
        String json = "{"
                + "\"cbir_id\":\"" + cbirId + "\","
                + "\"namespace\":\"images-cbir\","
                + "\"sizes\":{\"orig\":{\"width\":" + size[0] + ",\"height\":" + size[1] + ",\"path\":\"" + imagePath + "\"}},"
                + "\"height\":" + size[1] + ","
                + "\"width\":" + size[0] + ","
                + "\"image_shard\":0,"
                + "\"url\":\"" + imagePath + "\","
                + "\"image_id\":\"" + hash + "\""
                + "}";
        return newFixedLengthResponse(Response.Status.OK, "application/json", json);
    }

    private Response results(String cbirId) {
        if (cbirId == null || !images.containsKey(cbirId)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html",
                    "<html><body><p>No such image.</p></body></html>");
        }
        // This page holds only a preview, the id and a link to the stored image, without the
        // similar-image results that the service's own results page lists.
        String html = "<html><head><title>Similar images</title></head><body>"
                + "<header>Search by image</header>"
                + "<div class=\"CbirPreview\"><img src=\"" + IMAGE_PATH + cbirId + "/orig\"></div>"
                + "<p id=\"cbir_id\">" + cbirId + "</p>"
                + "<a href=\"" + IMAGE_PATH + cbirId + "/orig.jpg\">" + cbirId + "</a>"
                + "</body></html>";
        return newFixedLengthResponse(Response.Status.OK, "text/html", html);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String lengthHeader = session.getHeaders().get("content-length");
        long length = lengthHeader == null ? -1 : Long.parseLong(lengthHeader.trim());
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long left = length;
        while (left != 0) {
            int n = in.read(buf, 0, left < 0 ? buf.length : (int) Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            if (left > 0) {
                left -= n;
            }
        }
        return out.toByteArray();
    }

    private static String sha256Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Width and height from the JPEG's start-of-frame segment; 0x0 when there is none. */
    static int[] jpegSize(byte[] jpeg) {
        int i = 2;
        while (i + 9 < jpeg.length) {
            if ((jpeg[i] & 0xff) != 0xff) {
                i++;
                continue;
            }
            int marker = jpeg[i + 1] & 0xff;
            if (marker == 0xd8 || marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7) || marker == 0xff) {
                i += marker == 0xff ? 1 : 2;
                continue;
            }
            int segmentLength = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
            boolean startOfFrame = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (startOfFrame) {
                int height = ((jpeg[i + 5] & 0xff) << 8) | (jpeg[i + 6] & 0xff);
                int width = ((jpeg[i + 7] & 0xff) << 8) | (jpeg[i + 8] & 0xff);
                return new int[]{width, height};
            }
            i += 2 + segmentLength;
        }
        return new int[]{0, 0};
    }
}

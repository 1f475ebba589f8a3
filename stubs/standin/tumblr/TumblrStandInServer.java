// Stand-in for Tumblr's servers (www.tumblr.com OAuth 1.0a and api.tumblr.com/v2), which can't be reached from here:
// a small local HTTP server on 127.0.0.1. It does the OAuth 1.0a dance (request token, authorize page redirecting to the
// callback with a verifier, access token; HMAC-SHA1 signatures checked), answers the API calls the app makes (user info,
// photo posts of the dashboard or a tag by offset, blog avatar) and serves the photo files, small PNG images it makes.
// Point the app at it with the settings read by app.tumblr.TumblrUtil (Java system properties):
//   privacygallery.tumblr.oauthBaseUrl = getBaseUrl(), privacygallery.tumblr.apiBaseUrl = getBaseUrl() + "/v2",
//   privacygallery.tumblr.consumerKey/consumerSecret = CONSUMER_KEY / CONSUMER_SECRET.
package standin.tumblr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

public class TumblrStandInServer extends NanoHTTPD {

    public static final String CONSUMER_KEY = "standin-consumer-key";
    public static final String CONSUMER_SECRET = "standin-consumer-secret";
    public static final String USER_NAME = "standin-user";
    /** Posts in every feed; a page holds at most PAGE_SIZE of them. */
    public static final int POST_COUNT = 45;
    public static final int PAGE_SIZE = 20;
    public static final int IMAGE_COUNT = 3;

    private final SecureRandom random = new SecureRandom();
    /** request token -> secret, callback, verifier (once authorized) */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    /** access token -> secret */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final byte[][] images = new byte[IMAGE_COUNT][];

    public TumblrStandInServer(int port) {
        super("127.0.0.1", port);
        for (int i = 0; i < IMAGE_COUNT; i++) {
            images[i] = makePng(48 + 16 * i, 32 + 8 * i, i);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The bytes the server sends for /img/{n}.png (n from 1). */
    public byte[] getImage(int n) {
        return images[n - 1].clone();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.startsWith("/img/")) {
                return serveImage(uri.substring("/img/".length()));
            }
            if (uri.equals("/oauth/request_token") && session.getMethod() == Method.POST) {
                return requestToken(session);
            }
            if (uri.equals("/oauth/authorize")) {
                return authorize(session);
            }
            if (uri.equals("/oauth/access_token") && session.getMethod() == Method.POST) {
                return accessToken(session);
            }
            // Every blog's avatar, at any size asked for, redirects to image 1 here, whereas
            // Tumblr redirects to that blog's own avatar at the requested size.
            if (uri.startsWith("/v2/blog/") && uri.contains("/avatar")) {
                Response r = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML, "");
                r.addHeader("Location", getBaseUrl() + "/img/1.png");
                return r;
            }
            if (uri.startsWith("/v2/")) {
                return api(session, uri.substring(3));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response serveImage(String name) {
        if (name.endsWith(".png")) {
            try {
                int n = Integer.parseInt(name.substring(0, name.length() - 4));
                if (n >= 1 && n <= IMAGE_COUNT) {
                    return newFixedLengthResponse(Response.Status.OK, "image/png",
                            new ByteArrayInputStream(images[n - 1]), images[n - 1].length);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such image");
    }

    // ---- OAuth 1.0a ----

    private Response requestToken(IHTTPSession session) throws Exception {
        Map<String, String> oauth = verify(session, null);
        if (oauth == null) {
            return unauthorized();
        }
        String callback = oauth.get("oauth_callback");
        if (callback == null || callback.isEmpty()) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "oauth_callback missing");
        }
        String token = randomString();
        String secret = randomString();
        requestTokens.put(token, new String[]{secret, callback, null});
        return newFixedLengthResponse(Response.Status.OK, "application/x-www-form-urlencoded",
                "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** The user "allows" the app at once: the page redirects to the callback with a verifier. */
    private Response authorize(IHTTPSession session) {
        String token = first(session.getParameters(), "oauth_token");
        String[] entry = token == null ? null : requestTokens.get(token);
        if (entry == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_HTML, "<html><body>Unknown request token</body></html>");
        }
        entry[2] = randomString();
        String location = entry[1] + (entry[1].contains("?") ? "&" : "?")
                + "oauth_token=" + enc(token) + "&oauth_verifier=" + enc(entry[2]);
        Response r = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML,
                "<html><body><a href=\"" + location + "\">Allow</a></body></html>");
        r.addHeader("Location", location);
        return r;
    }

    private Response accessToken(IHTTPSession session) throws Exception {
        Map<String, String> header = parseAuthorization(session.getHeaders().get("authorization"));
        String token = header == null ? null : header.get("oauth_token");
        String[] entry = token == null ? null : requestTokens.get(token);
        if (entry == null) {
            return unauthorized();
        }
        Map<String, String> oauth = verify(session, entry[0]);
        if (oauth == null || entry[2] == null || !entry[2].equals(oauth.get("oauth_verifier"))) {
            return unauthorized();
        }
        requestTokens.remove(token);
        String access = randomString();
        String secret = randomString();
        accessTokens.put(access, secret);
        return newFixedLengthResponse(Response.Status.OK, "application/x-www-form-urlencoded",
                "oauth_token=" + access + "&oauth_token_secret=" + secret);
    }

    /**
     * Checks the consumer key and the HMAC-SHA1 signature of a request signed in its
     * Authorization header; returns the oauth parameters, or null when they don't check out.
     */
    private Map<String, String> verify(IHTTPSession session, String tokenSecret) throws Exception {
        Map<String, String> oauth = parseAuthorization(session.getHeaders().get("authorization"));
        if (oauth == null || !CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))
                || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return null;
        }
        Map<String, String> files = new HashMap<>();
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
            session.parseBody(files);
        }
        TreeMap<String, List<String>> params = new TreeMap<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                params.computeIfAbsent(enc(e.getKey()), k -> new ArrayList<>()).add(enc(e.getValue()));
            }
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            for (String v : e.getValue()) {
                params.computeIfAbsent(enc(e.getKey()), k -> new ArrayList<>()).add(enc(v));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            List<String> values = new ArrayList<>(e.getValue());
            values.sort(null);
            for (String v : values) {
                if (normalized.length() > 0) {
                    normalized.append('&');
                }
                normalized.append(e.getKey()).append('=').append(v);
            }
        }
        String host = session.getHeaders().get("host");
        String baseString = session.getMethod().name() + "&" + enc("http://" + host + session.getUri())
                + "&" + enc(normalized.toString());
        String key = enc(CONSUMER_SECRET) + "&" + (tokenSecret == null ? "" : enc(tokenSecret));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(oauth.get("oauth_signature")) ? oauth : null;
    }

    private static Map<String, String> parseAuthorization(String header) throws UnsupportedEncodingException {
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String part : header.substring(6).split(",")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = p.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    // ---- API v2 ----

    private Response api(IHTTPSession session, String path) throws Exception {
        Map<String, String> header = parseAuthorization(session.getHeaders().get("authorization"));
        String token = header == null ? null : header.get("oauth_token");
        String secret = token == null ? null : accessTokens.get(token);
        if (secret == null || verify(session, secret) == null) {
            return unauthorized();
        }
        // A fixed account for every access token: the same name, zero likes and follows and a
        // single primary blog, not the signed-in user's real data.
        if (path.equals("/user/info")) {
            return ok("{\"user\":{\"name\":\"" + USER_NAME + "\",\"likes\":0,\"following\":0,"
                    + "\"default_post_format\":\"html\",\"blogs\":[{\"name\":\"" + USER_NAME + "\",\"url\":\"https://"
                    + USER_NAME + ".tumblr.com/\",\"title\":\"" + USER_NAME + "\",\"primary\":true}]}}");
        }
        int offset = parseInt(first(session.getParameters(), "offset"), 0);
        int limit = Math.min(parseInt(first(session.getParameters(), "limit"), PAGE_SIZE), PAGE_SIZE);
        if (path.equals("/user/dashboard")) {
            return ok("{\"posts\":" + posts("dashboard", offset, limit) + "}");
        }
        // Tumblr's tagged method pages with a before timestamp rather than an offset; here it
        // reads offset and limit like the dashboard, so a before parameter has no effect.
        if (path.equals("/tagged")) {
            String tag = first(session.getParameters(), "tag");
            return ok(posts(tag == null ? "" : tag, offset, limit));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                "{\"meta\":{\"status\":404,\"msg\":\"Not Found\"},\"response\":[]}");
    }

    /** Photo posts offset..offset+limit of a feed, as a JSON array; past the end it is empty. */
    private String posts(String feed, int offset, int limit) {
        StringBuilder sb = new StringBuilder("[");
        // Every feed, dashboard or tag, yields the same 45 single-photo posts with ids from 1000
        // and timestamps a minute apart; only the tag, caption and source link carry the feed
        // name, and offset 40 with limit 20 gives posts 40 to 44, five in all.
        for (int i = offset; i < Math.min(POST_COUNT, offset + limit); i++) {
            int image = i % IMAGE_COUNT + 1;
            int width = 48 + 16 * (image - 1);
            int height = 32 + 8 * (image - 1);
            long id = 1000L + i;
            String blog = "blog" + (i % 5);
            String url = getBaseUrl() + "/img/" + image + ".png";
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"type\":\"photo\",\"id\":").append(id)
                    .append(",\"blog_name\":\"").append(blog).append("\"")
                    .append(",\"post_url\":\"https://").append(blog).append(".tumblr.com/post/").append(id).append("\"")
                    .append(",\"timestamp\":").append(1700000000L - i * 60)
                    .append(",\"tags\":[\"").append(feed).append("\"]")
                    .append(",\"source_url\":\"https://example.org/").append(feed).append('/').append(i).append("\"")
                    .append(",\"source_title\":\"example.org\"")
                    .append(",\"caption\":\"").append(feed).append(" photo ").append(i + 1).append("\"")
                    .append(",\"photos\":[{\"caption\":\"\",\"original_size\":{\"url\":\"").append(url)
                    .append("\",\"width\":").append(width).append(",\"height\":").append(height)
                    .append("},\"alt_sizes\":[]}]}");
        }
        return sb.append(']').toString();
    }

    private Response ok(String responseJson) {
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                "{\"meta\":{\"status\":200,\"msg\":\"OK\"},\"response\":" + responseJson + "}");
    }

    private Response unauthorized() {
        return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
                "{\"meta\":{\"status\":401,\"msg\":\"Not Authorized\"},\"response\":[]}");
    }

    // ---- helpers ----

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomString() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A width x height RGB PNG: a colour gradient, its hue set by seed. */
    static byte[] makePng(int width, int height, int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int r = (x * 255 / width + seed * 85) & 0xff;
                    int g = (y * 255 / height + seed * 40) & 0xff;
                    int b = (seed * 120 + 60) & 0xff;
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

package app.tumblr;

import android.content.Context;
import android.text.TextUtils;

import com.elrerex.app.privacygallery.model.TumblrItem;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.exceptions.JumblrException;
import com.tumblr.jumblr.request.RequestBuilder;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotoPost;
import com.tumblr.jumblr.types.PhotoSize;
import com.tumblr.jumblr.types.Post;

import com.google.gson.Gson;
import com.tumblr.jumblr.responses.ResponseWrapper;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppPrefs;
import app.log.AppLog;
import oauth.OAuthAccessToken;
import oauth.TumblrOAuthClient;
import tumblr.TumblrApi;

/**
 * The app's Tumblr account: OAuth sign-in client, the saved access token, the user's name and
 * avatar, and photo posts page by page.
 *
 * Where Tumblr is reached comes from settings (Java system properties), so that a build or a test
 * can point the app at another host; the defaults are Tumblr's own hosts. The app's consumer key
 * and secret are settings too (the tree holds none).
 */
public final class TumblrUtil {

    private static final String TAG = "TumblrUtil";

    public static final String OAUTH_BASE_URL = "privacygallery.tumblr.oauthBaseUrl";
    public static final String API_BASE_URL = "privacygallery.tumblr.apiBaseUrl";
    public static final String CONSUMER_KEY = "privacygallery.tumblr.consumerKey";
    public static final String CONSUMER_SECRET = "privacygallery.tumblr.consumerSecret";

    /** Where the authorization page sends the browser back to, with oauth_token and oauth_verifier. */
    public static final String CALLBACK_URL = "http://localhost/privacygallery/tumblr_oauth_callback";

    /** The feed names of the explore types 1..3 (type 0 is the user's dashboard). */
    private static final String[] TAGS = {null, "instagram", "animal", "nature"};

    /** A call the API refused because the access token is missing, revoked or wrong (HTTP 401). */
    public static class UnauthorizedException extends RuntimeException {
        public UnauthorizedException(Throwable cause) {
            super(cause);
        }
    }

    private TumblrUtil() {
    }

    public static String getOAuthBaseUrl() {
        return System.getProperty(OAUTH_BASE_URL, "https://www.tumblr.com");
    }

    public static String getApiBaseUrl() {
        return System.getProperty(API_BASE_URL, "https://api.tumblr.com/v2");
    }

    public static TumblrOAuthClient getOAuthClient() {
        return new TumblrOAuthClient(TumblrApi.getInstance(), System.getProperty(CONSUMER_KEY, ""),
                System.getProperty(CONSUMER_SECRET, ""), CALLBACK_URL);
    }

    public static boolean isAuthorized(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        return !TextUtils.isEmpty(prefs.getTumblrOAuthAccessToken().get())
                && !TextUtils.isEmpty(prefs.getTumblrOAuthAccessTokenSecret().get());
    }

    public static void saveAccessToken(Context context, OAuthAccessToken accessToken) {
        AppPrefs prefs = new AppPrefs(context);
        prefs.getTumblrOAuthAccessToken().put(accessToken.getToken());
        prefs.getTumblrOAuthAccessTokenSecret().put(accessToken.getSecret());
        // a new sign-in may be another user: the name is read again
        prefs.getTumblrUserName().put("");
    }

    /** Signs out: forgets the access token and the user's name. */
    public static void clearTokens(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        prefs.getTumblrOAuthAccessToken().put("");
        prefs.getTumblrOAuthAccessTokenSecret().put("");
        prefs.getTumblrUserName().put("");
    }

    /** An API client signed with the saved access token. */
    public static JumblrClient getClient(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        String consumerKey = System.getProperty(CONSUMER_KEY, "");
        String consumerSecret = System.getProperty(CONSUMER_SECRET, "");
        JumblrClient client = new JumblrClient(consumerKey, consumerSecret);
        RequestBuilder requestBuilder = new ApiRequestBuilder(client);
        requestBuilder.setConsumer(consumerKey, consumerSecret);
        requestBuilder.setToken(prefs.getTumblrOAuthAccessToken().get(), prefs.getTumblrOAuthAccessTokenSecret().get());
        client.setRequestBuilder(requestBuilder);
        return client;
    }

    /** The user's name, saved once read after sign-in; also the name of the user's main blog. */
    public static String getBlogName(Context context) {
        return new AppPrefs(context).getTumblrUserName().get();
    }

    /** The avatar image of the user's blog (the API answers with a redirect to the image). */
    public static String getAvatarUrl(Context context) {
        String blogName = getBlogName(context);
        if (TextUtils.isEmpty(blogName)) {
            return null;
        }
        return getApiBaseUrl() + "/blog/" + blogName + ".tumblr.com/avatar";
    }

    /**
     * One page of photos: type 0 the user's dashboard, types 1..3 a tag's feed; offset is the
     * number of posts already loaded. Each photo post gives one item, its first photo at
     * original size.
     */
    public static ArrayList<TumblrItem> fetchPosts(Context context, int type, int offset) {
        JumblrClient client = getClient(context);
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("type", "photo");
        options.put("offset", offset);
        List<Post> posts;
        try {
            posts = type == 0 ? client.userDashboard(options) : client.tagged(TAGS[type], options);
        } catch (JumblrException e) {
            if (e.getResponseCode() == 401) {
                throw new UnauthorizedException(e);
            }
            throw e;
        }
        ArrayList<TumblrItem> items = new ArrayList<TumblrItem>();
        for (Post post : posts) {
            if (!(post instanceof PhotoPost) || ((PhotoPost) post).getPhotos() == null
                    || ((PhotoPost) post).getPhotos().isEmpty()) {
                continue;
            }
            Photo photo = ((PhotoPost) post).getPhotos().get(0);
            PhotoSize size = photo.getOriginalSize();
            TumblrItem item = new TumblrItem();
            item.url = size.getUrl();
            item.width = size.getWidth();
            item.height = size.getHeight();
            item.title = ((PhotoPost) post).getCaption();
            item.sourceTitle = post.getSourceTitle();
            item.sourceUrl = post.getSourceUrl();
            item.blogName = post.getBlogName();
            item.postUrl = post.getPostUrl();
            items.add(item);
        }
        AppLog.debug(TAG, "fetchPosts type:" + type + ", offset:" + offset + " -> " + items.size());
        return items;
    }

    /**
     * Sends Jumblr's GET requests to the API base URL of the settings. Its answers are read with
     * a plain Gson: Jumblr 0.0.13's own reader registers an adapter for JsonElement, which the
     * Gson in use (2.10+) refuses.
     */
    private static class ApiRequestBuilder extends RequestBuilder {

        private final JumblrClient client;
        private String consumerKey;
        private String consumerSecret;
        private Token token;

        ApiRequestBuilder(JumblrClient client) {
            super(client);
            this.client = client;
        }

        @Override
        public void setConsumer(String consumerKey, String consumerSecret) {
            super.setConsumer(consumerKey, consumerSecret);
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }

        @Override
        public void setToken(String token, String tokenSecret) {
            super.setToken(token, tokenSecret);
            this.token = new Token(token, tokenSecret);
        }

        @Override
        public OAuthRequest constructGet(String path, Map<String, ?> queryParams) {
            OAuthRequest request = new OAuthRequest(Verb.GET, getApiBaseUrl() + path);
            if (queryParams != null) {
                for (Map.Entry<String, ?> param : queryParams.entrySet()) {
                    request.addQuerystringParameter(param.getKey(), param.getValue().toString());
                }
            }
            request.addHeader("User-Agent", "jumblr/0.0.13");
            return request;
        }

        @Override
        public ResponseWrapper get(String path, Map<String, ?> queryParams) {
            OAuthRequest request = constructGet(path, queryParams);
            new ServiceBuilder().provider(TumblrApi.getInstance()).apiKey(consumerKey).apiSecret(consumerSecret)
                    .build().signRequest(token, request);
            Response response = request.send();
            if (response.getCode() != 200 && response.getCode() != 201) {
                throw new JumblrException(response);
            }
            ResponseWrapper wrapper = new Gson().fromJson(response.getBody(), ResponseWrapper.class);
            wrapper.setClient(client);
            return wrapper;
        }
    }
}

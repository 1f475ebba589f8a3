/*
 * Supplies the three OAuth endpoint URLs for Tumblr, each built from TumblrUtil's base URL,
 * through one shared instance.
 */
package tumblr;

import app.tumblr.TumblrUtil;
import oauth.OAuthApi;

public class TumblrApi extends OAuthApi {
    /**
     * The holder class is initialized, and the instance created, only when getInstance first reads
     * it.
     */
    private static class SingletonHolder {
        private static final TumblrApi INSTANCE = new TumblrApi();
    }

    protected TumblrApi() {
    }

    public static TumblrApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String getAccessTokenUrl() {
        return TumblrUtil.getOAuthBaseUrl() + "/oauth/access_token";
    }

    @Override
    public String getAuthorizationUrl() {
        return TumblrUtil.getOAuthBaseUrl() + "/oauth/authorize";
    }

    @Override
    public String getRequestTokenUrl() {
        return TumblrUtil.getOAuthBaseUrl() + "/oauth/request_token";
    }

}

/*
 * Runs the OAuth 1.0a exchange for one provider through a service built once from the API,
 * consumer key, secret and callback. Call getRequestToken, then getAuthorizationUrl, then
 * getAccessToken. The request token from the first step feeds both later steps.
 */
package oauth;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The OAuth 1.0a sign-in steps (request token, authorization page, access token) against one
 * provider, over Scribe.
 */
public class TumblrOAuthClient {

    private final OAuthService service;

    public TumblrOAuthClient(OAuthApi api, String consumerKey, String consumerSecret, String callbackUrl) {
        service = new ServiceBuilder()
                .provider(api)
                .apiKey(consumerKey)
                .apiSecret(consumerSecret)
                .callback(callbackUrl)
                .build();
    }

    /**
     * Scribe's token is copied into this package's OAuthToken type.
     */
    public OAuthToken getRequestToken() {
        Token token = service.getRequestToken();
        return new OAuthToken(token.getToken(), token.getSecret());
    }

    public String getAuthorizationUrl(OAuthToken requestToken) {
        return service.getAuthorizationUrl(requestToken);
    }

    /**
     * The verifier must belong to this same request token; the exchange is signed with that
     * token's secret.
     */
    public OAuthAccessToken getAccessToken(OAuthToken requestToken, String verifier) {
        Token token = service.getAccessToken(requestToken, new Verifier(verifier));
        return new OAuthAccessToken(token.getToken(), token.getSecret());
    }
}

/*
 * Adapts a provider that is described by three URL getters to Scribe's DefaultApi10a. Subclasses
 * give only the URLs, and the endpoint methods Scribe calls forward to them.
 */
package oauth;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * An OAuth 1.0a provider given by its three endpoint URLs.
 */
public abstract class OAuthApi extends DefaultApi10a {

    public abstract String getRequestTokenUrl();

    public abstract String getAuthorizationUrl();

    public abstract String getAccessTokenUrl();

    @Override
    public String getRequestTokenEndpoint() {
        return getRequestTokenUrl();
    }

    @Override
    public String getAccessTokenEndpoint() {
        return getAccessTokenUrl();
    }

    /**
     * Called with the request token; for token abc the page is the authorization URL followed by
     * ?oauth_token=abc.
     */
    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return getAuthorizationUrl() + "?oauth_token=" + requestToken.getToken();
    }
}

package oauth;

/**
 * The access token and secret that sign the user's API requests.
 */
public class OAuthAccessToken extends OAuthToken {

    public OAuthAccessToken(String token, String secret) {
        super(token, secret);
    }
}

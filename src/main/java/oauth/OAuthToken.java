package oauth;

import org.scribe.model.Token;

/**
 * An OAuth 1.0a token and its secret (a request token while signing in).
 */
public class OAuthToken extends Token {

    public OAuthToken(String token, String secret) {
        super(token, secret);
    }
}

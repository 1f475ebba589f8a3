package auth;

import android.content.Context;

/**
 * The pattern lock screen's authentication bean (injected by PatternActivity_).
 */
public class AuthHelper {
    protected final Context context;

    protected AuthHelper(Context context) {
        this.context = context;
    }

    public static AuthHelper create(Context context, Object root) {
        return new AuthHelper(context);
    }
}

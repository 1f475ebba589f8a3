package helper;

import android.content.Context;

/**
 * The PIN lock screen's bean (injected by NumLockActivity_).
 */
public class LockStore {
    protected final Context context;

    protected LockStore(Context context) {
        this.context = context;
    }

    public static LockStore create(Context context, Object root) {
        return new LockStore(context);
    }
}

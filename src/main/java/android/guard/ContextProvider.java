package android.guard;

import android.content.Context;

/**
 * Holds a context that can be set and read back.
 */
public interface ContextProvider {

    public Context getContext();

    public void setApplicationContext(Context context);

}

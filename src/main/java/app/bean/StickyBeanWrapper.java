/*
 * Factory-built sticky message controller that fills the inherited activity field from its Context
 * and runs showSticky on the UI thread.
 */
package app.bean;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import org.androidannotations.api.UiThreadExecutor;

public final class StickyBeanWrapper extends StickyMessageController {
    private Context context;
    private Object rootObject;

    private StickyBeanWrapper(Context context, Object rootObject) {
        this.context = context;
        this.rootObject = rootObject;
        // Runs during construction, so activity is set before create returns.
        injectActivity();
    }

    public static StickyBeanWrapper create(Context context, Object rootObject) {
        return new StickyBeanWrapper(context, rootObject);
    }

    private void injectActivity() {
        if (this.context instanceof Activity) {
            this.activity = (Activity) this.context;
        } else {
            // This branch reads context.getClass(), so a null context throws here.
            Log.w("StickyBean_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }

    }

    public void showSticky(final CharSequence message, final long duration, final View.OnClickListener listener) {
        // Always queued with no delay, even when called from the UI thread, so the message appears
        // after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                StickyBeanWrapper.super.showSticky(message, duration, listener);
            }
        }, 0L);
    }
}

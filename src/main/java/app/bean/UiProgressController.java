/*
 * Concrete progress dialog controller whose show and hide can be called from any thread. The
 * factory sets the inherited activity when the context is an AppCompatActivity and then registers
 * the lifecycle observer, so dialogs appear only while that activity is started. Both overrides
 * run the parent's logic directly on the main thread and otherwise post it to the UI thread
 * executor.
 */
package app.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public final class UiProgressController extends ProgressDialogController {
    private Context context;
    private Object host;

    private UiProgressController(Context context, Object host) {
        this.context = context;
        this.host = host;
        initialize();
    }

    public static UiProgressController create(Context context, Object host) {
        return new UiProgressController(context, host);
    }

    private void initialize() {
        if (this.context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) this.context;
        } else {
            Log.w("ProgressBean_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext AppCompatActivity won't be populated");
        }
        registerLifecycle();
    }

    @Override
    public void hideBlockingProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideBlockingProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UiProgressController.super.hideBlockingProgress();
                }
            }, 0L);
        }
    }

    @Override
    public void showBlockingProgress(final int iconResID, final Drawable icon, final String progressTxt, final BooleanPrefField recommendedCheckFlag, final int headerColorInt) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBlockingProgress(iconResID, icon, progressTxt, recommendedCheckFlag, headerColorInt);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UiProgressController.super.showBlockingProgress(iconResID, icon, progressTxt, recommendedCheckFlag, headerColorInt);
                }
            }, 0L);
        }
    }
}

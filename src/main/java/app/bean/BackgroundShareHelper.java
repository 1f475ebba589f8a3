/*
 * Runs photo sharing with the entry point on the UI thread and the file work on a background
 * executor. The factory fills the inherited notifier from the context and host, and sets the
 * inherited activity only when the context is an Activity. shareSelectedPhotos then reaches the
 * overridden file step, which queues the parent's sharing code.
 */
package app.bean;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;

import com.elrerex.app.privacygallery.model.MediaFile;

/**
 * Runs the sharing work on a background executor. The activity is set only when the context is a
 * Activity.
 */
public final class BackgroundShareHelper extends ShareHelper {
    private Context context;
    private Object host;

    private BackgroundShareHelper(Context context, Object host) {
        this.context = context;
        this.host = host;
        initialize();
    }

    public static BackgroundShareHelper create(Context context, Object host) {
        return new BackgroundShareHelper(context, host);
    }

    private void initialize() {
        this.notifier = ToastBeanThreadSafe.createWithBean(this.context, this.host);
        if (this.context instanceof Activity) {
            this.activity = (Activity) this.context;
        } else {
            Log.w("ShareUtil_", "Due to Context class " + this.context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    @Override
    public void shareSelectedPhotos(ArrayList<MediaFile> selectedPhotos, int shareTarget) {
        // Requires the caller to be on the UI thread, and checks this before any work is queued.
        BackgroundExecutor.checkUiThread();
        super.shareSelectedPhotos(selectedPhotos, shareTarget);
    }

    @Override
    protected void shareSelectedPhotosAsFile(final ArrayList<MediaFile> mediaFiles, final int target) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BackgroundShareHelper.super.shareSelectedPhotosAsFile(mediaFiles, target);
                } catch (Throwable exception) {
                    // Any failure inside the background task goes to the default uncaught handler,
                    // so it surfaces as if thrown on that thread instead of staying inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }
}

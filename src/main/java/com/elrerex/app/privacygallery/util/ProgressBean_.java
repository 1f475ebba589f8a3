/*
 * Generated subclass of ProgressBean that is created through create. It sets activity only when
 * the context is an AppCompatActivity, and then registers for lifecycle events. Its show and hide
 * overrides run the parent method directly on the main thread. From any other thread they post it
 * through UiThreadExecutor, so callers can use them from background work.
 */
package com.elrerex.app.privacygallery.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public final class ProgressBean_
    extends ProgressBean
{

    private Context context_;
    private Object rootFragment_;


    private ProgressBean_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ProgressBean_ create(Context context, Object rootFragment) {
        return new ProgressBean_(context, rootFragment);
    }

    private void init_() {
        // For any other context, activity stays null, and the registerLifecycle call below reads
        // activity.getLifecycle().
        if (context_ instanceof AppCompatActivity) {
            activity = ((AppCompatActivity) context_);
        } else {
            Log.w("ProgressBean_", ("Due to Context class "+ context_.getClass().getSimpleName()+", the @RootContext AppCompatActivity won't be populated"));
        }
        registerLifecycle();
    }

    @Override
    public void hideBlockingProgressDialog() {
        // Comparing with the main looper's thread decides whether to call directly or post. A
        // posted call runs later, so the dialog state can change in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideBlockingProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProgressBean_.super.hideBlockingProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    public void showBlockingProgressDialog(final int iconId, final Drawable icon, final String progressText, final BooleanPrefField pref) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBlockingProgressDialog(iconId, icon, progressText, pref);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProgressBean_.super.showBlockingProgressDialog(iconId, icon, progressText, pref);
                }
            }, 0L);
        }
    }

}

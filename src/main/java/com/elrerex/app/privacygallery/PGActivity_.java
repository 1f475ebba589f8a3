/*
 * Extends PGActivity with the wiring its annotations call for. Fields are injected and saved
 * visibility is restored before the base onCreate runs, and each setContentView notifies a
 * per-activity OnViewChangedNotifier. mIsVisible survives recreation through the Bundle. UI
 * methods are moved to a main-looper Handler, some only when called off the main thread and others
 * always. Work methods are handed to BackgroundExecutor, so they return at once.
 */
package com.elrerex.app.privacygallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elrerex.app.util.PrefFactory;
import com.elrerex.tool.util.AppInfo;
import com.elrerex.tool.util.SettingsStore;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PGActivity_
    extends PGActivity
    implements HasViews
{

    /**
     * Installed as the global notifier only while onCreate runs, and fired after each
     * setContentView.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper whatever thread builds the activity, so posted runnables run on the
     * UI thread.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle)
    {
        // replaceNotifier returns the notifier that was in place before, and it is put back
        // afterwards so the swap does not outlast this activity's creation.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        // Runs before super.onCreate, so the injected fields and the restored mIsVisible are
        // already set when the base class creates itself.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    private void init_(Bundle bundle)
    {
        prefs = new PhotoPrefs(this);
        cleanerScanner = SettingsStore.getInstance(this);
        colorHelper = PrefFactory.getInstance(this);
        // State is read here, ahead of the base onCreate, rather than in onRestoreInstanceState,
        // which would only run after it.
        restoreState(bundle);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        // Fires only once the view hierarchy exists, so listeners that look up views can find
        // them.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The key must match the one read in restoreState.
        bundle.putBoolean("mIsVisible", mIsVisible);
    }

    private void restoreState(Bundle bundle)
    {
        // The bundle is null on first launch, and mIsVisible then keeps its field's initial value.
        if (bundle != null)
        {
            mIsVisible = bundle.getBoolean("mIsVisible");
        }
    }

    @Override
    public void showSdcardCleanerApps(final ArrayList<AppInfo> arraylist)
    {
        // Always posted, even from the main thread, so the caller returns first and the list is
        // shown only after the current main-thread work finishes.
        handler2.post(new Runnable()
        {
            @Override
            public void run()
            {
                PGActivity_.super.showSdcardCleanerApps(arraylist);
            }
        });
    }

    @Override
    public void showToast(final int i)
    {
        // Compares the current thread with the main looper's thread: on the UI thread the toast is
        // shown synchronously, elsewhere it is queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToast(i);
        } else
        {
            handler2.post(new Runnable()
            {
                @Override
                public void run()
                {
                    PGActivity_.super.showToast(i);
                }
            });
        }
    }

    @Override
    public void showStickyMessage(final CharSequence charsequence, final long l, final android.view.View.OnClickListener onclicklistener)
    {
        // Posted unconditionally like showSdcardCleanerApps, so the message is never yet shown
        // when this call returns.
        handler2.post(new Runnable()
        {
            @Override
            public void run()
            {
                PGActivity_.super.showStickyMessage(charsequence, l, onclicklistener);
            }
        });
    }

    @Override
    public void refreshViews()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.refreshViews();
        } else
        {
            handler2.post(new Runnable()
            {
                @Override
                public void run()
                {
                    PGActivity_.super.refreshViews();
                }
            });
        }
    }

    @Override
    public void showBlockingProgressDialog(final String s)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showBlockingProgressDialog(s);
        } else
        {
            handler2.post(new Runnable()
            {
                @Override
                public void run()
                {
                    PGActivity_.super.showBlockingProgressDialog(s);
                }
            });
        }
    }

    @Override
    public void showToastMessage(final String s)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showToastMessage(s);
        } else
        {
            handler2.post(new Runnable()
            {
                @Override
                public void run()
                {
                    PGActivity_.super.showToastMessage(s);
                }
            });
        }
    }

    @Override
    public void saveMissingFlag(final boolean flag)
    {
        // Runs the base method on BackgroundExecutor's worker, so the caller returns before the
        // flag is written.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                PGActivity_.super.saveMissingFlag(flag);
            }
        });
    }

    @Override
    public void checkLargeFiles()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                PGActivity_.super.checkLargeFiles();
            }
        });
    }

    @Override
    public void checkSdcardCleanerApps()
    {
        // The 1000 is the task's delay in milliseconds, so the check starts about a second after
        // the call, while the other tasks here use 0 and start at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "")
        {
            @Override
            public void execute()
            {
                PGActivity_.super.checkSdcardCleanerApps();
            }
        });
    }
}

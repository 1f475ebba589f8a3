/*
 * Concrete form of PGPreferenceActivity: it creates styleHelper and listens for view changes, so
 * configureViews restyles the screen after every setContentView. It also moves the progress-dialog
 * calls onto a main-looper Handler. Because show and dismiss are posted to the same Handler, they
 * run in the order they were called.
 */
package com.elrerex.app.privacygallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elrerex.app.util.ThemeHelper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PGPreferenceActivity_
    extends PGPreferenceActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Main-looper handler shared by the dialog methods; its queue keeps their order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle bundle)
    {
        // Set before super.onCreate, so it is non-null by the time configureViews or applyColor
        // can run.
        styleHelper = ThemeHelper.create(this);
        // Registers with whichever notifier is current, which during onCreate is this activity's
        // own; called outside that window it would attach to a different notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Calls onViewChanged on this activity, which reruns configureViews each time the content
        // is set.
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
    public <T extends View> T internalFindViewById(int id)
    {
        // Lets HasViews lookups go straight to the activity's findViewById.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        configureViews();
    }

    @Override
    public void dismissProgressDialog()
    {
        // Posted even from the main thread, so a show queued earlier runs first and the dialog is
        // dismissed after it appears, not before.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                PGPreferenceActivity_.super.dismissProgressDialog();
            }
        });
    }

    @Override
    public void showProgressDialog(final String message)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                PGPreferenceActivity_.super.showProgressDialog(message);
            }
        });
    }

    @Override
    public void showWaitDialog()
    {
        // The base calls showProgressDialog, which posts to the UI thread itself; a second post
        // here would let a dismiss posted in between run before the show.
        super.showWaitDialog();
    }
}

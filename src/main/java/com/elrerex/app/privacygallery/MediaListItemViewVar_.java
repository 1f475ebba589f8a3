/*
 * Subclass that completes MediaListItemViewVar. Its constructors set prefs and thumbSize, and on
 * the first onFinishInflate it inflates i_item_image into itself, after which its notifier calls
 * onViewChanged to fill the view fields. build() is for instances created in code, which do not
 * get onFinishInflate from the framework.
 */
package com.elrerex.app.privacygallery;

import app.core.AppPrefs;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaListItemViewVar_
    extends MediaListItemViewVar
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MediaListItemViewVar_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because an instance created with new is not inflated from XML;
     * without this call the child views would stay null.
     */
    public static MediaListItemViewVar build(Context context) {
        MediaListItemViewVar_ instance = new MediaListItemViewVar_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier swap makes registerOnViewChangedListener attach this view to its own
        // notifier, and the previous one is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        prefs = new AppPrefs(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        thumbSize = resources_.getDimensionPixelSize(R.dimen.d_item_height);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.i_item_image, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from field names: thumb fills thumbView, thumbTypeIcon fills typeIcon,
        // thumb_check fills checkIcon and title fills titleView.
        thumbView = hasViews.internalFindViewById(R.id.thumb);
        typeIcon = hasViews.internalFindViewById(R.id.thumbTypeIcon);
        checkIcon = hasViews.internalFindViewById(R.id.thumb_check);
        overlay = hasViews.internalFindViewById(R.id.overlay);
        titleView = hasViews.internalFindViewById(R.id.title);
    }

    /**
     * Instances inflated from XML arrive here, and the framework then calls onFinishInflate, which
     * performs the inflation.
     */
    public MediaListItemViewVar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

}

/*
 * Subclass of BrowserExplorerBase that builds its helper objects, restores saved state, binds
 * layout views and routes selected base methods to the right thread. In onCreate, components are
 * set up before the base onCreate runs. The layout is set afterwards, which fires the notifier;
 * its onViewChanged finds the views, attaches the trends click handler and calls setupViews.
 * Overrides that touch the UI run inline on the main thread or are posted through UiThreadExecutor
 * from other threads. flushLogs and loadBookmarks always run on BackgroundExecutor. Saved state is
 * written in onSaveInstanceState and read back in restoreState under matching keys.
 */
package com.elrerex.app.privacygallery;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.mancj.materialsearchbar.MaterialSearchBar;

import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BrowserExplorer_ extends BrowserExplorerBase
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier; each setContentView variant calls it, so the view lookups in
     * onViewChanged run again whenever the content changes.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    /**
     * Raw map from class to bean, used by getBean and putBean; it starts empty, so looking up a
     * class that was never stored yields null.
     */
    private final Map beanMap = new HashMap();

    @Override
    public void setContentView(final int layoutResID)
    {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view)
    {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    /**
     * Runs before super.onCreate, so these fields are already set while the base class runs its
     * own onCreate. registerOnViewChangedListener adds this activity to whichever notifier is
     * current, and onCreate has just made that this instance's notifier.
     */
    private void initComponents(final android.os.Bundle savedInstanceState)
    {
        // appPrefs and prefs each get their own AppPrefs instance built from this activity.
        appPrefs = new AppPrefs(this);
        prefs = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        fileManager = AppInfoProvider.create(this, null);
        tipHelper = StickyBeanWrapper.create(this, null);
        sessionStore = UiProgressController.create(this, null);
        // setupWindow runs after restoreState, so any use it makes of lockElapsedMillis or started
        // sees the restored values.
        restoreState(savedInstanceState);
        setupWindow();
    }

    private void restoreState(final android.os.Bundle savedInstanceState)
    {
        // A null bundle means a fresh start, so lockElapsedMillis and started keep whatever values
        // they already hold.
        if ((savedInstanceState == null))
            return;
        // Reads the same key that onSaveInstanceState writes; changing one key without the other
        // loses the value when the activity is recreated.
        lockElapsedMillis = savedInstanceState.getLong("mLeaveTime");
        started = savedInstanceState.getBoolean("");
    }

    @Override
    protected void loadDefaultBannerAds()
    {
        // Always posted, even from the main thread, and delayed by 1000 ms, so the base banner
        // loading starts about a second after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BrowserExplorer_.super.loadDefaultBannerAds();
            }
        }, 1000L);
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String errMsg)
    {
        // On the main looper thread the base method runs at once; from any other thread it is
        // posted with no delay, so the caller does not wait for it. The same check guards
        // removeBookmarkAt, updateItemAt, showProgressMessage, both toast methods and
        // updateContentVisibility.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showMicroSdcardPermissionDialog(errMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.showMicroSdcardPermissionDialog(errMsg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressMessage(final int msgRes)
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showProgressMessage(msgRes);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.showProgressMessage(msgRes);
                }
            }, 0L);
        }
    }

    @Override
    protected void showToastError(final String errorMsg)
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showToastError(errorMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.showToastError(errorMsg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showToastSuccess(final String successMsg)
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.showToastSuccess(successMsg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.showToastSuccess(successMsg);
                }
            }, 0L);
        }
    }

    @Override
    protected void flushLogs()
    {
        // The base flushLogs runs off the calling thread; any Throwable it raises is caught and
        // passed to the default uncaught-exception handler, as in loadBookmarks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BrowserExplorer_.super.flushLogs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns the bean that putBean stored for exactly this class key, or null when none was
     * stored.
     */
    public Object getBean(final Class beanClass)
    {
        return beanMap.get(beanClass);
    }

    @Override
    protected void removeBookmarkAt(final int position)
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.removeBookmarkAt(position);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.removeBookmarkAt(position);
                }
            }, 0L);
        }
    }

    @Override
    protected void updateItemAt(final int index)
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.updateItemAt(index);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.updateItemAt(index);
                }
            }, 0L);
        }
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface; it returns null when the id
     * is not in the current content view.
     */
    public View internalFindViewById(final int id)
    {
        return this.findViewById(id);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests with code 601 go to onSdcardPermissionResult after the base class has handled
        // the result; other codes get only the base handling.
        switch (requestCode) {
            case 601: {
                onSdcardPermissionResult(resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState)
    {
        // Makes this instance's notifier current so the listener registration in initComponents
        // attaches to it, then restores the previous notifier after the base onCreate so later
        // registrations go back to it.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires notifyViewChanged, which reaches onViewChanged only now
        // that the listener is registered and the base onCreate has finished.
        this.setContentView(R.layout.browser_explorer);
    }

    @Override
    public void onSaveInstanceState(final android.os.Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These two writes pair with the reads in restoreState.
        outState.putLong("mLeaveTime", lockElapsedMillis);
        outState.putBoolean("", started);
    }

    public void onViewChanged(final HasViews hasViews)
    {
        // Each cast throws ClassCastException if the layout holds a different view type under that
        // id; a missing id leaves the field null.
        gridView = (RecyclerView) hasViews.internalFindViewById(R.id.v_recycleview);
        rootContainer = (ViewGroup) hasViews.internalFindViewById(R.id.v_app_container);
        contentContainer = (ViewGroup) hasViews.internalFindViewById(R.id.v_content_wrapper);
        noItemsView = hasViews.internalFindViewById(R.id.v_no_items);
        scrollView = (NestedScrollView) hasViews.internalFindViewById(R.id.v_nested_scroll_view);
        searchBar = (MaterialSearchBar) hasViews.internalFindViewById(R.id.v_searchbar);
        {
            // The trends view gets a click handler only when the layout contains it, so a layout
            // without it still binds.
            View view = hasViews.internalFindViewById(R.id.v_google_hot_trends);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BrowserExplorer_.this.openGoogleTrends();
                    }
                });
            }
        }
        // Called after every field above is assigned, so setupViews can use them.
        setupViews();
    }

    @Override
    protected void loadBookmarks()
    {
        // Runs the base loadBookmarks on BackgroundExecutor, with the same Throwable handling as
        // flushLogs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BrowserExplorer_.super.loadBookmarks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Replaces any bean already stored under the same class.
     */
    public void putBean(final Class beanClass, final Object bean)
    {
        beanMap.put(beanClass, bean);
    }

    @Override
    protected void refreshList()
    {
        // Unlike the thread-checked methods, this always posts, so even a main-thread caller sees
        // the list refresh only after the current task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BrowserExplorer_.super.refreshList();
            }
        }, 0L);
    }

    @Override
    void updateContentVisibility()
    {
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.updateContentVisibility();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    BrowserExplorer_.super.updateContentVisibility();
                }
            }, 0L);
        }
    }
}

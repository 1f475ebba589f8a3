/*
 * Builds a bookmark browser screen with a search bar, a vertical bookmark list and an empty-state
 * view, and opens pages in a Custom Tab. Bookmarks come from BookmarkDao into an in-memory list
 * that backs the adapter. Edits and deletes are written to the DAO first and then reflected in the
 * list through targeted adapter notifications. A Custom Tab's star button broadcasts to a
 * receiver, which sets a shared changed flag that onStart checks to decide whether to reload. The
 * subclass is expected to call setupWindow before the content view exists, and setupViews once the
 * views are bound.
 */
package com.elrerex.app.privacygallery;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AnalyticsUtil;
import app.dialog.IconUtils;
import app.dialog.TimeLocker;
import app.core.AppPrefs;
import app.core.BookmarkAdapter;
import app.dao.BookmarkDao;
import app.ui.AdUtil;
import app.ui.UiUtil;
import dialog.StyledDialogBuilder;

import com.elrerex.app.privacygallery.model.Bookmark;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;

import app.log.AppLog;
import browser.ChromeHelper;
import toast.AlertUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BrowserExplorerBase extends GalleryActivity implements
        MaterialSearchBar.OnSearchActionListener {
    private static final String TAG = "BrowserExplorer";

    /**
     * The action number is both the extra the receiver checks and the request code, so each action
     * gets its own PendingIntent instead of overwriting another's extras.
     */
    private static PendingIntent buildBrowserActionIntent(Context context, int actionSeq) {
        Intent actionIntent = new Intent(context.getApplicationContext(), BrowserBroadcastReceiver_.class);
        actionIntent.putExtra("com.elrerex.app.privacygallery.customtab.ACTION_SOURCE", actionSeq);
        return PendingIntent.getBroadcast(context.getApplicationContext(), actionSeq, actionIntent, PendingIntent.FLAG_MUTABLE);
    }

    RecyclerView gridView;

    ViewGroup rootContainer;

    ViewGroup contentContainer;

    View noItemsView;

    NestedScrollView scrollView;

    MaterialSearchBar searchBar;

    AppPrefs prefs;

    private LinearLayoutManager layoutManager;

    private BookmarkAdapter bookmarkAdapter;

    private int primaryColor;

    private int secondaryColor;

    /**
     * Stays null until loadBookmarks runs; readers go through getBookmarks, which shields them
     * from the null.
     */
    private List bookmarks;

    /**
     * Requires the bound view fields and must run before any refreshList or item notification,
     * because those use bookmarkAdapter.
     */
    protected void setupViews() {
        applyStatusBarInset();
        searchBar.inflateMenu(R.menu.searchbar_menu);
        // The only menu action, from any item of the search-bar menu, is the hide-this-folder
        // confirmation.
        searchBar.getMenu().setOnMenuItemClickListener(this::showHideFolderDialog);
        searchBar.setOnSearchActionListener(this);
        bookmarkAdapter = new BookmarkAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(bookmarkAdapter);
        // Turned off so the RecyclerView takes no part in nested scrolling with an enclosing
        // scroll container.
        gridView.setNestedScrollingEnabled(false);
    }

    /**
     * Asks whether this folder should no longer be shown.
     *
     * @param item the clicked menu item
     * @return always true
     */
    private boolean showHideFolderDialog(MenuItem item) {
        // Confirming hides the browser folder and closes the screen through
        // ConfirmHideFolderListener; cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dont_show_this_folder) + " ?")
                .setPositiveButton(android.R.string.yes, new ConfirmHideFolderListener(this))
                .setNegativeButton(android.R.string.cancel, new NoOpClickListener(this))
                .create().show();
        return true;
    }

    private void applyStatusBarInset() {
        View statusBarSpace = findViewById(R.id.statusBar_space);
        if (statusBarSpace != null) {
            // Sizes the status bar spacer to the top system-bar inset and returns the insets
            // unconsumed, so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(statusBarSpace, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.getLayoutParams().height = bars.top;
                return insets;
            });
        }
        // Runs whether or not the spacer exists in the layout.
        setupWindowInsets();
    }

    /**
     * An empty title is ignored, which leaves the bookmark unchanged. Otherwise the list entry is
     * renamed in place, saved with addOrReplace, and only its row is redrawn.
     */
    private void saveEditedBookmark(EditText titleET, int position, DialogInterface dialog,
                                    int which) {
        String editedTitle = titleET.getText().toString();
        if (!TextUtils.isEmpty(editedTitle)) {
            Bookmark bookmark = (Bookmark) getBookmarks().get(position);
            bookmark.title = editedTitle;
            try {
                BookmarkDao.getInstance().addOrReplace(bookmark);
                updateItemAt(position);
            } catch (Exception e) {
                AppLog.error(TAG, "updated bookmark: " + bookmark, e);
            }
        }
    }

    /**
     * Starts the explorer with FLAG_ACTIVITY_NO_USER_ACTION, which keeps the calling activity's
     * onUserLeaveHint from firing, and logs the open event with a "_browser" suffix.
     */
    public static void openBrowserExplorer(GalleryActivity activity) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        activity.startActivity(new Intent(activity, BrowserExplorer_.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
        AnalyticsUtil.logSimpleEvent(activity, Cons.openExploreFolderKey + "_browser");
    }

    /**
     * colorRes is applied directly as the toolbar color value; for example, openGoogleTrends
     * passes Color.parseColor("#447fee"), not a resource id.
     */
    public static void openInCustomTab(Context context, String url, int colorRes, boolean showBookmark) {
        AppLog.debug(TAG, "openUrl: " + url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabColorSchemeParams.Builder colorSchemeBuilder = new CustomTabColorSchemeParams.Builder();
        colorSchemeBuilder.setToolbarColor(colorRes);
        builder.setDefaultColorSchemeParams(colorSchemeBuilder.build());

        if (showBookmark) {
            // Bookmark action...
            PendingIntent pendingIntent = buildBrowserActionIntent(context, 1);
            String bookmarkLabel = context.getString(R.string.save_bookmark);
            builder.setActionButton(((IconicsDrawable) IconUtils.getIcon(context,
                    MaterialDesignIconic.Icon.gmi_star_outline)).toBitmap(), bookmarkLabel, pendingIntent);
        }

        CustomTabsIntent customTabsIntent = builder.build();
        TimeLocker.prepareLeaveWithoutLock(context);
        // The intent is pinned to a Custom Tabs capable package when one is found; otherwise the
        // system chooses the handler.
        String packageName = ChromeHelper.getCustomTabsPackage(context);
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        try {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (final Throwable e) {
            AlertUtil.normal(context, "Install a browser APP to visit: " + url,
                    Toast.LENGTH_LONG).show();
            AppLog.error(TAG, "openUrl: can't open browser " + url, e);
        }
    }

    /**
     * Removes only the in-memory entry and row. Storage is handled by deleteBookmarkAt before this
     * runs, and the visibility check then shows the empty view after the last row goes.
     */
    protected void removeBookmarkAt(int position) {
        getBookmarks().remove(position);
        bookmarkAdapter.notifyItemRemoved(position);
        updateContentVisibility();
    }

    protected void openGoogleTrends() {
        AppLog.debug(TAG, "v_google_hot_trends_clicked: ");
        Configuration configuration = getResources().getConfiguration();
        String country = configuration.locale.getCountry();
        AppLog.debug(TAG, "v_google_hot_trends_clicked: country:" + country);
        openInCustomTab(this, "https://trends.google.com/trends/trendingsearches/daily", Color.parseColor("#447fee"), false);
    }

    protected void updateItemAt(int position) {
        bookmarkAdapter.notifyItemChanged(position);
    }

    private String[] countryCodes = new String[]{"AR", "BR", "MX", "TR", "IN", "CO",
            "US", "RU", "ES", "KR", "JP", "DE", "CL", "FR", "IT", "VN"};
    private String[] pageIds = new String[]{"p30", "p18", "p21", "p24", "p3", "p32",
            "p1", "p14", "p26", "p23", "p4", "p15", "p38", "p16", "p27", "p28"};

    /**
     * requestWindowFeature only works before the content view is set, so this must run early in
     * creation.
     */
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getLockCallback().setTag("BrowserExplorer");
        primaryColor = Color.parseColor("#33324e");
        secondaryColor = Color.parseColor("#33324e");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (AdUtil.canShowAd(this)) {
            loadDefaultBannerAds();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reload when the receiver or another screen set the flag, or when the list is empty. The
        // flag is cleared before loading, so a change made while loading sets it again for the
        // next start.
        if (!prefs.getChangeOfBookmarkOccured().get() && getBookmarks().size() != 0) {
            // Reload only when the bookmarks changed or nothing is loaded yet.
            return;
        }
        prefs.getChangeOfBookmarkOccured().put(false);
        loadBookmarks();
    }

    /**
     * A read failure leaves an empty list, so the screen shows its no-items view instead of stale
     * data.
     */
    protected void loadBookmarks() {
        try {
            bookmarks = BookmarkDao.getInstance().getItems();
        } catch (Exception e) {
            bookmarks = new ArrayList<>();
            AppLog.error(TAG, "can't read db file: ", e);
        }
        refreshList();
    }

    public List getBookmarks() {
        // Until the first load, each call returns a fresh empty list, so size checks give 0 and
        // the empty view is chosen.
        return bookmarks == null ? new ArrayList<>() : bookmarks;
    }

    /**
     * This method will be invoked when the ConfirmButton is pressed
     *
     * @param text Text in the SearchBar
     */
    @Override
    public void onSearchConfirmed(CharSequence text) {
        AppLog.debug(TAG, "onSearchConfirmed: " + text);
        searchBar.disableSearch();
        if (!TextUtils.isEmpty(text)) {
            String url = text.toString().toLowerCase();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url = text.toString();
            } else {
                url = "https://www.google.com/search?q=" + Uri.encode(text.toString());
            }
            openUrl(url);
        }
    }

    /**
     * This method must be implemented to react to button presses in the
     * SearchBar
     *
     * @param buttonCode Code of the button pressed, BUTTON_NAVIGATION corresponds to places like the Hamburger. BUTTON_SPEECH is fairly obvious. BUTTON_BACK appears when the SearchBar is enabled
     */
    @Override
    public void onButtonClicked(int buttonCode) {
    }

    /**
     * This method must be implemented to react to search toggles
     *
     * @param enabled true if the MaterialSearchBar is enabled, false if disabled
     */
    @Override
    public void onSearchStateChanged(boolean enabled) {
    }

    protected void refreshList() {
        bookmarkAdapter.notifyDataSetChanged();
        updateContentVisibility();
    }

    /**
     * Shows either the list or the no-items view inside contentContainer, depending on whether any
     * bookmark is held.
     */
    void updateContentVisibility() {
        AppLog.verbose(TAG, "notifyUI_contentStatusChanged");
        if (getBookmarks().size() == 0) {
            AppLog.verbose(TAG, "bring v_no_items to front.");
            UiUtil.showOnlyChild(contentContainer, noItemsView);
        } else {
            AppLog.verbose(TAG, "bring v_grid_view to front.");
            UiUtil.showOnlyChild(contentContainer, gridView);
        }
    }

    /**
     * The row is removed only when the DAO reports success; on false or on an exception the list
     * and screen stay as they were.
     */
    public void deleteBookmarkAt(int index) {
        AppLog.debug(TAG, "onMenuDelete: " + index);
        Bookmark bookmark = (Bookmark) getBookmarks().get(index);

        try {
            if (BookmarkDao.getInstance().remove(bookmark)) {
                AppLog.debug(TAG, "onMenuDelete: deleted " + bookmark);
                removeBookmarkAt(index);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "delete bookmark failed: " + bookmark, e);
        }
    }

    /**
     * Prefills the field with the current title; the position is captured and used when OK is
     * pressed.
     */
    public void showEditDialog(int index) {
        AppLog.debug(TAG, "onMenuEdit: " + index);
        Bookmark bookmark = (Bookmark) getBookmarks().get(index);
        View editBook = getLayoutInflater().inflate(R.layout.browser_bookmark_edit,
                null, false);
        EditText titleET = editBook.findViewById(R.id.v_title);
        titleET.append(bookmark.title);
        new StyledDialogBuilder(this)
                .setColor(primaryColor)
                .setIcon(IconUtils.getDialogIcon(BrowserExplorerBase.this, MaterialDesignIconic.Icon.gmi_edit))
                .setCustomViewWithPadding(editBook, 16, 16, 16, 0).setShowDivider(true)
                .setPositiveTextRes(android.R.string.ok)
                .setNegativeTextRes(android.R.string.cancel)
                .setPositiveListener((dialog, which) -> saveEditedBookmark(titleET, index, dialog, which))
                .show();
    }

    /**
     * Pages opened from this screen always get the star button and the screen's primary color.
     */
    public void openUrl(String url) {
        AppLog.debug(TAG, "openUrl: " + url);
        openInCustomTab(this, url, primaryColor, true);
    }
}

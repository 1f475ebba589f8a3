/*
 * Browses photo posts of one source type, an index into SOURCE_NAMES, in a vertical list through
 * TumblrAdapter, and saves a chosen photo into a Download folder under HM's folder. configureViews
 * must run after the views are bound: it computes itemWidth before creating the adapter, then
 * loads the first page, and each later page is requested by the scroll listener when the last item
 * comes into view. loading, endReached, pageNum and the growing pendingItems list are shared
 * between the scroll listener and loadMoreItems, and after the first successful page items points
 * to the same list as pendingItems. Download results come back as EventBus events whose handlers
 * clear selectedUrl, refresh the list and show a dialog, and every second success dialog may lead
 * to an interstitial ad.
 */
package com.elrerex.app.privacygallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdHelper;
import app.core.AppPrefs;
import app.dialog.IconUtils;
import app.dialog.SystemUtil;
import app.dialog.TimeLocker;
import app.log.AppLog;
import app.tumblr.TumblrUtil;
import app.ui.AdUtil;
import app.notice.AppMsg;
import app.ui.UiUtil;
import dialog.StyledDialogBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import de.greenrobot.event.EventBus;

import com.elrerex.app.privacygallery.hide.HM;
import com.elrerex.tool.util.IOUtil;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TumblrExplorer extends GalleryActivity {

    private static final String TAG = "TumblrExplorer";

    View loadingView;

    RecyclerView recyclerView;

    FrameLayout contentFrame;

    Toolbar toolbar;

    TextView titleView;

    View emptyView;

    ViewGroup contentRoot;

    /**
     * Source index: picks the SOURCE_NAMES entry, the weak cache slot in loadMoreItems and the
     * preference touched in showHideFolderDialog.
     */
    int type;

    AppPrefs prefs;

    private AppMsg waitDialog;

    private TumblrAdapter adapter;
    /**
     * Interstitial helper shown after some closes of the download-success dialog.
     */
    InterstitialAdHelper tumblrApi;
    private LinearLayoutManager layoutManager;

    /**
     * True only while loadMoreItems runs; it stops the scroll listener from starting a second load
     * and decides whether the loading view is shown.
     */
    private boolean loading = false;
    /**
     * Starts as its own empty list and, after the first successful load, becomes the same object
     * as pendingItems.
     */
    private ArrayList items = new ArrayList();
    /**
     * Counts successful loads; it is only logged.
     */
    private int pageNum = 0;
    /**
     * Set when a load returns nothing; from then on scrolling no longer triggers loads.
     */
    private boolean endReached = false;
    /**
     * Card width in pixels, set in configureViews and read by TumblrAdapter.
     */
    protected int itemWidth;
    private int adSize;

    /**
     * Its parity decides whether closing the success dialog shows an ad.
     */
    int successCount = 0;
    /**
     * The URL of the download in progress; the single slot means starting another download
     * replaces the marker.
     */
    private String selectedUrl;
    /**
     * Accumulates every loaded page; its size is sent to fetchPosts as the offset of the next
     * page.
     */
    ArrayList pendingItems = new ArrayList();

    OkHttpClient httpClient = new OkHttpClient();


    public class DownloadCompleteEvent {
        public String url;

        public DownloadCompleteEvent(String url) {
            this.url = url;
        }
    }

    public class DownloadFailureEvent {
        public String url;

        public DownloadFailureEvent(String url) {
            this.url = url;
        }
    }

    /**
     * Sets the folder-list-changed preference because a new file was added to the Download folder.
     */
    public void onEventMainThread(DownloadCompleteEvent event) {
        AppLog.debug(TAG, "Received DownloadCompleteEvent " + event.url);
        selectedUrl = null;
        prefs.getChangeOfFolderListOccured().put(true);

        notifyAdapterChanged();

        Drawable okIcon = IconUtils.getDialogIcon(this, MaterialDesignIconic.Icon.gmi_check_circle_u);
        okIcon.setAlpha(230);

        // Not cancelable, so the dialog closes only through OK, which always passes through
        // onDownloadDialogClosed.
        new StyledDialogBuilder(this)
                .setMessageRes(R.string.download_completed)
                .setColorRes(R.color.msg_confirm)
                .setIcon(okIcon)
                .setPositiveTextRes(android.R.string.ok)
                .setPositiveListener((dialog, which) -> onDownloadDialogClosed(dialog, which)).highlightPositiveButton()
                .setShowDivider(false)
                .setCancelable(false)
                .show();
    }

    public void onEventMainThread(DownloadFailureEvent event) {
        AppLog.debug(TAG, "Received DownloadFailureEvent " + event.url);
        // Clears the selection so the card's save button returns and the download can be tried
        // again.
        selectedUrl = null;

        notifyAdapterChanged();
        new StyledDialogBuilder(this)
                .setMessageRes(R.string.download_failed)
                .setColorRes(R.color.msg_alert)
                .setIconRes(R.drawable.ic_problem_48dp)
                .setPositiveTextRes(android.R.string.ok)
                .setPositiveListener((dialog, which) -> {
                })
                .setCancelable(false)
                .show();
    }

    void configureVariables() {
        AppLog.debug(TAG, "configureVariables");

        // requestWindowFeature has to run before any content is set, otherwise Android throws, so
        // this method must precede setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getLockCallback().setTag(TAG);

    }

    void configureViews() {
        AppLog.debug(TAG, "configureViews");

        float[] screenSize = UiUtil.getScreenSizePx(this);
        float minDimension = Math.min(screenSize[0], screenSize[1]);
        float maxPadding = UiUtil.dipToPixels(this, 16);
        // Card width is the smaller screen side minus 16 dp; on a 1080 x 2340 px screen at density
        // 3 that is 1080 - 48 = 1032 px, or 344 dp.
        itemWidth = (int) (minDimension - maxPadding);
        int screenWidth = UiUtil.pxToDp(this, itemWidth);
        if (screenWidth <= 0) {
            screenWidth = 280;
        }
        // The dp width is capped at 600 for the ad size; a non-positive width falls back to 280
        // first.
        adSize = screenWidth > 600 ? 600 : screenWidth;
        AppLog.debug(TAG, "mAdSize: " + adSize + "x320");

        initActionBar();
        applyToolbarInsets();
        this.showWaitDialog();
        // The adapter reads itemWidth when it is built, so it must be created after the width is
        // computed above.
        this.initRecyclerView();

        // Loads when nothing is loaded yet, or when the loading view is still the last visible
        // child even though no load is running.
        if (getItems().size() == 0 || (!loading && isLoadingVisible())) {
            this.loadMoreItems();
        }
        AdUtil.showBannerAd(this);
    }

    /**
     * Indexed by type, so launch throws for a type outside 0..3.
     */
    public static String[] SOURCE_NAMES = {"tumblr", "instagram", "animal", "nature"};

    public static void launch(GalleryActivity host, int type) {
        TimeLocker.prepareLeaveWithoutLock(host);

        Intent intent = new Intent(host, TumblrExplorer_.class);
        intent.putExtra("type", type);
        host.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));

        Bundle bundle = new Bundle();
        // The analytics event name joins the key and the source name, so type 2 logs the key
        // followed by "_animal".
        host.getFirebaseAnalytics().logEvent(Cons.openExploreFolderKey + "_" + SOURCE_NAMES[type], bundle);
    }

    private void initActionBar() {
        AppLog.info(TAG, "initUI_actionbar");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    private void applyToolbarInsets() {
        View toolbarView = findViewById(R.id.v_toolbar);
        if (toolbarView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(toolbarView, (v, insets) -> onApplyWindowInsets(v, insets));
        }
        setupWindowInsets();
    }


    private void showWaitDialog() {
        AppMsg.Style style = new AppMsg.Style(3000, R.color.msg_info);
        waitDialog = AppMsg.makeTextRes(this, R.string.pls_wait, style);
        waitDialog.setGravity(Gravity.BOTTOM);
    }

    private void initRecyclerView() {
        adapter = new TumblrAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count; with 5 visible items starting at index 15 of 20, 5
                // + 15 >= 20 and the next page is requested.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading && !endReached) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadMoreItems();
                        }
                    }
                }
            }
        });
    }

    private void onDownloadDialogClosed(DialogInterface dialog, int which) {
        AppLog.debug(TAG, "Download succeed dialog closed.");
        // The parity is checked before the increment, so the 1st, 3rd, 5th and later odd-numbered
        // closes can show the ad.
        if (AdUtil.isAdEligible(this) && (successCount % 2 == 0)) {
            tumblrApi.show("tumblr");
        }
        successCount++;
    }

    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Apply the insets as toolbar margins and as list padding.
        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) v.getLayoutParams();
        mlp.setMargins(insets.left, insets.top, insets.right, insets.bottom);
        // The list gets the same insets as padding, so its content clears the system bars as well.
        findViewById(R.id.v_recycleview).setPadding(insets.left, insets.top, insets.right, insets.bottom);

        // The insets are returned unconsumed so that other views in the tree can handle them too.
        return windowInsets;
    }


    /**
     * Treats null and an empty list alike, as a page with nothing in it.
     */
    private boolean hasItems(ArrayList list) {
        return list != null && list.size() > 0;
    }

    void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    void updateContentVisibility() {
        AppLog.info(TAG, "notifyUI_contentStatusChanged");
        // The loading view wins only while the list is still empty; once items exist the list
        // stays visible during later page loads.
        if (loading && getItems().size() == 0) {
            AppLog.info(TAG, "bring v_loading to front.");
            contentFrame.bringChildToFront(loadingView);
            UiUtil.showOnlyChild(contentFrame, loadingView);
        } else if (getItems().size() == 0) {
            AppLog.info(TAG, "bring v_no_items to front.");
            UiUtil.showOnlyChild(contentFrame, emptyView);
        } else {
            AppLog.info(TAG, "bring v_grid_view to front.");
            contentFrame.bringChildToFront(recyclerView);
            UiUtil.showOnlyChild(contentFrame, recyclerView);
        }
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    void closeScreen() {
        finish();
    }

    public boolean isSelectedUrl(String selectedUrl) {
        // The parameter shadows the field; a null URL never matches, even when nothing is
        // selected.
        return selectedUrl != null && (selectedUrl.equals(this.selectedUrl));
    }

    void showHideFolderDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dont_show_this_folder) + " ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only type 0 has its own show preference; for other types the dialog just
                        // flags the change and closes the screen.
                        if (type == 0) {
                            prefs.getShowTumblr().put(false);
                        }
                        prefs.getChangeOfFolderListOccured().put(true);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Downloads the photo into the hidden Download folder and registers that folder.
     */
    public void downloadPhoto(String url) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() is a blocking OkHttp call, so the download runs on whichever thread calls
            // this method.
            Response response = httpClient.newCall(request).execute();
            // An HTTP error is a failed download: nothing is written.
            if (!response.isSuccessful()) {
                // The response is closed here because the try-with-resources below is not reached
                // on this path.
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + url);
            }

            String filename = IOUtil.getFileName(url);
            // The suffix is appended to whatever name IOUtil derives from the URL.
            filename = filename + ".img.pg";
            File parentFolder;
            // Closing the response is tied to this block, so the body is released even when the
            // folder or file write fails.
            try (response) {
                parentFolder = new File(HM.ensurePgFolder(), "Download");
                IOUtil.mkdirsOrThrow(parentFolder);
                File destFile = IOUtil.findAvailableFile(new File(parentFolder, filename));
                try (BufferedSink sink = Okio.buffer(Okio.sink(destFile))) {
                    sink.writeAll(response.body().source());
                }
            }
            // The folder is registered only after the file has been fully written.
            HM.getInstance(this).updateFolderConfig(
                    parentFolder.getName(),
                    parentFolder.getAbsolutePath(),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                    1, 0);
            // Posted before the counter and analytics, so the dialog follows even if a later step
            // throws an IOException, which would then also post a failure.
            EventBus.getDefault().post(new DownloadCompleteEvent(url));
            int count = prefs.getGirlPhotoDownloadCount().get();
            // The counter stops at 100: once it holds 100, the incremented 101 is not stored.
            if (++count < 101) {
                prefs.getGirlPhotoDownloadCount().put(count);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("quantity", 1);
            getFirebaseAnalytics().logEvent(Cons.downloadGirlPhotoKey, bundle);
        } catch (IOException e) {
            AppLog.error(TAG, "Download photo failed: ", e);
            EventBus.getDefault().post(new DownloadFailureEvent(url));
        }
    }

    public ArrayList getItems() {
        return items;
    }


    boolean isLoadingVisible() {
        return UiUtil.isLastVisibleChild(contentFrame, loadingView);
    }

    void loadMoreItems() {
        AppLog.debug(TAG, "loadMoreItems pageNum:" + pageNum);
        // This local shadows the field and holds only the page fetched in this call.
        ArrayList items = null;
        try {
            loading = true;
            updateContentVisibility();

            // Types 2 and 3 look in an app-wide weak cache for their first page. Once the collector
            // clears it, the page is fetched again; later pages always come from the network.
            if (pendingItems.isEmpty()) switch (type) {
                default:
                    break;
                case 2:
                    items = (ArrayList)
                            ((PrivacyGalleryApp) getApplication()).secondRef.get();
                    break;
                case 3:
                    items = (ArrayList)
                            ((PrivacyGalleryApp) getApplication()).thirdRef.get();
                    break;
            }
            if (items == null) {
                AppLog.debug(TAG, "Fetch from internet");
                // The current total is passed as the offset, so each fetch continues after the
                // items already held.
                items = TumblrUtil.fetchPosts(this, type, pendingItems.size());

                // Only a non-empty first page is cached; later pages never replace the cached one.
                if (items != null && items.size() > 0 && pendingItems.isEmpty()) {
                    switch (type) {
                        default:
                            break;
                        case 2:
                            ((PrivacyGalleryApp) getApplication()).secondRef = new WeakReference<ArrayList>(items);
                            break;
                        case 3:
                            ((PrivacyGalleryApp) getApplication()).thirdRef = new WeakReference<ArrayList>(items);
                            break;
                    }
                }
            } else {
                AppLog.debug(TAG, "Read from local memory cache.");
            }
            if (hasItems(items)) {
                AppLog.debug(TAG, "loaded new items #" + items.size());
                ++pageNum;
                pendingItems.addAll(items);
                // From here on, the field and pendingItems are the same list, which the adapter
                // reads.
                this.items = pendingItems;
            } else {
                // A null or empty page is taken as the end of the source.
                endReached = true;
            }
        } catch (TumblrUtil.UnauthorizedException e) {
            AppLog.error(TAG, "Not authenticated: ", e);
            // Stored tokens are cleared and the screen closes when the source reports the user as
            // unauthorized.
            TumblrUtil.clearTokens(this);
            this.finish();
        } catch (Throwable e) {
            AppLog.exception(TAG, e);
        } finally {
            // loading is reset before the visibility update, so the loading view gives way to the
            // list or the empty view.
            loading = false;
            if (hasItems(items)) {
                notifyAdapterChanged();
            }
            updateContentVisibility();
        }
    }

    void onLogoutClick() {
        AppLog.debug(TAG, "logoutClick: ");
        TumblrUtil.clearTokens(this);
        prefs.getChangeOfFolderListOccured().put(true);
        finish();
    }
}

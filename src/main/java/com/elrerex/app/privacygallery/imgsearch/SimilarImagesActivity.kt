/*
 * Shows the results of a search by image for a file handed over in the intent, inside a WebView
 * with back, forward, refresh and settings actions in the toolbar. The ViewModel turns the file
 * into a search URL and publishes it through LiveData; the activity observes that value and loads
 * it, so anything that sets the value (including the settings action) navigates the page. When a
 * page finishes loading, a script is injected to hide parts of the result page. Taps on links
 * whose path names an image file are sent to the system DownloadManager instead of being opened,
 * sometimes followed by an interstitial ad.
 */
package com.elrerex.app.privacygallery.imgsearch

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.bean.ErrorMessageEvent
import app.bean.SuccessMessageEvent
import app.dialog.Triple
import app.ads.InterstitialAdBean
import app.ads.InterstitialAdHelper
import app.log.BackNavigable
import app.log.AppLog
import app.license.LicenseManager
import app.ui.AdUtil
import app.ui.ColorUtil
import app.ui.CollectionUtil
import app.dialog.IconUtils
import app.dialog.TimeLocker
import app.dialog.AnalyticsUtil
import app.databinding.SimilarImagesBinding
import com.elrerex.app.privacygallery.GalleryActivity
import com.elrerex.app.privacygallery.R
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import similarimages.SimilarImagesViewModel
import similarimages.SimilarImagesViewModelFactory
import java.io.File
import java.net.URI

class SimilarImagesActivity : GalleryActivity(), BackNavigable {
    override val tag: String = "SimilarImagesAct"
    private lateinit var mInterstitialBean: InterstitialAdBean
    private lateinit var binding: SimilarImagesBinding
    /**
     * Created lazily through createViewModelFactory; the viewModels delegate keeps the same
     * instance across configuration changes, so the search result survives rotation.
     */
    val viewModel: SimilarImagesViewModel by viewModels { createViewModelFactory() }

    /**
     * Assigned only in onCreateOptionsMenu; updateNavigationButtons reads both, so it must not run
     * before the menu exists.
     */
    private lateinit var v_navi_back_btn: MenuItem
    private lateinit var v_navi_forward_btn: MenuItem

    /**
     * Filled from the "imageFile" extra that start() puts into the intent.
     */
    private lateinit var mImageFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        // The interstitial and the image file are set up before super.onCreate, so both are ready
        // before the base class's own setup runs.
        initInterstitialAd()

        readImageFileExtra()
        AppLog.logCreate(this)
        super.onCreate(savedInstanceState)

        binding = SimilarImagesBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        setupInsets()

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setHomeAsUpIndicator(IconUtils.iconDrawable(this, CommunityMaterial.Icon.cmd_close))

        initWebView()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.similar_images_menu, menu)
        // The navigation items are captured here and enabled or disabled at once from the
        // WebView's current history.
        v_navi_back_btn = menu!!.findItem(R.id.go_back)
        v_navi_forward_btn = menu.findItem(R.id.go_forward)
        updateNavigationButtons()
        // Each entry pairs a menu id with an icon; the drawable gets a separate colour for the
        // disabled state, so a disabled back or forward item is drawn with the
        // toolbar_icon_disabled colour.
        val menuIconList = listOf(
            Triple(R.id.refresh, CommunityMaterial.Icon3.cmd_refresh, -1),
            Triple(R.id.go_back, CommunityMaterial.Icon.cmd_arrow_left, -1),
            Triple(R.id.go_forward, CommunityMaterial.Icon.cmd_arrow_right, -1)
        )

        for (triple in menuIconList) {
            val iconItem = menu.findItem(triple.first)
            iconItem.icon = IconUtils.stateIconDrawable(this, triple.second, triple.third,
                ColorUtil.getColorValue(this, R.color.toolbar_icon_disabled))
        }

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val webView = binding.webview
        val id = item.itemId

        // The home button, drawn as a close icon in onCreate, closes the screen rather than
        // stepping back through the WebView history.
        if (id == android.R.id.home) {
            finish()
            return true
        } else if (id == R.id.refresh) {
            webView.reload()

            return true
        } else if (id == R.id.go_back) {
            // Back and forward are always consumed, even when the WebView has no history in that
            // direction, so the menu event never reaches the superclass.
            if (webView.canGoBack()) {
                webView.goBack()
            }
            return true
        } else if (id == R.id.go_forward) {
            if (webView.canGoForward()) {
                webView.goForward()
            }
            return true
        } else if (id == R.id.search_settings) {
            onSearchSettingsClick()
            return true
        }


        return super.onOptionsItemSelected(item)
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        AppLog.trace(this, "onPostCreate")

        // The observer is registered before the search starts. A new observer also receives the
        // current value, so after recreation the stored URL is loaded again without a new search.
        observeSearchUrl()
        // A search runs only while the result is still null; a retained ViewModel that already
        // holds a URL skips it.
        if (viewModel.getSearchResult().value == null) {
            viewModel.searchImages(mImageFile)
        }

        // Banner ads are scheduled in debug builds or once AdUtil.isAfterDate reports the given
        // date has passed; otherwise only a log line is written.
        if (AppLog.DEBUG || AdUtil.isAfterDate("2026-01-01")) {
            scheduleBannerAd()
        } else {
            AppLog.log(this, "不显示bannerAd，还没到 " + "2026-01-01")
        }
    }

    /**
     * Shows the message of an ErrorMessageEvent as an error toast; the SuccessMessageEvent
     * overload below does the same with a success toast.
     */
    fun onEventMainThread(event: ErrorMessageEvent) {
        showToastError(event.message)
    }

    fun onEventMainThread(event: SuccessMessageEvent) {
        showToastSuccess(event.message)
    }


    private fun initInterstitialAd() {
        mInterstitialBean = InterstitialAdHelper.obtain(this)
    }


    private fun initWebView() {
        // JavaScript must be enabled both for the result page and for the script injected in
        // onPageFinished.
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.useWideViewPort = true
        binding.webview.settings.loadWithOverviewMode = true

        //  ###################################  WebviewClient

        binding.webview.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar is hidden after the first finished page and is not shown again
                // by this class.
                binding.progress.visibility = View.GONE
                injectCustomJs(view!!)
            }

            // Links to image files are handed to the download manager instead of being opened
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                // Returning true keeps the WebView from navigating, because the URL is handled as
                // a download; returning false lets the WebView load it.
                AppLog.log(this@SimilarImagesActivity,
                    "shouldOverrideUrlLoading: " + request?.url.toString())
                val url = request?.url.toString()
                val imageExts = listOf(".jpg",
                    ".jpeg",
                    ".png",
                    ".gif",
                    ".bmp",
                    ".webp",
                    ".heic",
                    ".heif",
                    ".svg")

                val uri = url.toUri()
                val path = uri.path ?: ""

                // The match uses contains on the lowercased path, not the end of it:
                // "/photos/Cat.PNG" matches ".png", and so does "/a.jpg/view". Query strings are
                // outside the path and are not checked.
                for (ext in imageExts) {
                    if (path.lowercase().contains(ext)) {
                        download(url)
                        return true
                    }
                }
                AppLog.log(this@SimilarImagesActivity, "don't download url : $url")
                return false
            }

            private fun download(url: String) {
                Log.d(tag, "download: $url")
                // The file is saved to the public Downloads folder under the name that
                // extractFileName derives from the URL, with a notification that stays after
                // completion.
                val request = DownloadManager.Request(url.toUri()).apply {
                    allowScanningByMediaScanner()
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        extractFileName(url))
                }

                val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.enqueue(request)
                showProgressMessage(R.string.download_started)

                // After a download is queued, an interstitial tagged "dl_similar_img" is shown
                // only if CollectionUtil.isWithProbability(20) passes and AdUtil reports the
                // activity as eligible.
                if (CollectionUtil.isWithProbability(20)) {
                    if (AdUtil.isAdEligible(this@SimilarImagesActivity)) {
                        AppLog.log(this@SimilarImagesActivity, "show fullscreen adv")
                        mInterstitialBean.show("dl_similar_img")
                    }
                }
            }
        }


        binding.webview.webChromeClient = object: WebChromeClient() {
            // A new page title is the hook used to refresh the back and forward items after each
            // navigation.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                updateNavigationButtons()
            }
        }


    }

    private fun updateNavigationButtons() {
        AppLog.trace(this, "updateNavigationButtons")
        v_navi_back_btn.isEnabled = binding.webview.canGoBack()
        v_navi_forward_btn.isEnabled = binding.webview.canGoForward()
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return SimilarImagesViewModelFactory(application)
    }

    private fun injectCustomJs(view: WebView) {
        AppLog.log(this, "injectCustomJS")
        // The script polls every 200 ms for up to 50 tries, hiding the header, the preview block
        // and the tabs menu and shrinking the tabs container. It stops as soon as the first three
        // are all found. The result callback is not used.
        view.evaluateJavascript(customJs, null)
    }

    private fun extractFileName(url: String): String {
        return try {
            val path = URI(url).path
            if (path != null && path.lastIndexOf('/') != -1) {
                path.substring(path.lastIndexOf('/') + 1)
            } else {
                "downloaded_file_${System.currentTimeMillis()}"
            }
        } catch (e: Exception) {
            "downloaded_file_${System.currentTimeMillis()}"
        }
    }


    private fun readImageFileExtra() {
        intent.extras?.let {
            // The extra is read with the same key that start() uses; the File travels as a
            // Serializable.
            mImageFile = it.getSerializable("imageFile") as File
        }
    }


    private fun scheduleBannerAd() {
        // Running in lifecycleScope means the two second delay is cancelled if the activity is
        // destroyed before it ends, so no banner is loaded then.
        lifecycleScope.launch {
            delay(2000L)
            AppLog.runOnMain {
                loadBannerAds("ca-app-pub-0000000000000000/0000000000")
            }
        }
    }

    private fun observeSearchUrl() {
        viewModel.getSearchResult().observe(this) { searchUrl ->
            loadSearchUrl(searchUrl)
        }
    }

    private fun loadSearchUrl(searchUrl: String) {
        // Values that do not start with "http" are ignored, so the WebView only ever loads web
        // URLs from the ViewModel.
        searchUrl.takeIf { it.startsWith("http") }?.let {
            binding.webview.loadUrl(it)
        }
    }


    private fun onSearchSettingsClick() {
        AppLog.log(this, "onClick_SearchSettings")
        // Setting the LiveData value goes through the observer from observeSearchUrl, which loads
        // the settings page in the same WebView.
        viewModel.getSearchResult().value = "https://yandex.com/tune/search"
    }

    private fun setupInsets() {
        // Gives contentLayout a height equal to the status bar inset. Each listener returns the
        // insets unchanged, so they are not consumed and still reach the child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.topArea) { _, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val contentLayoutParams: ConstraintLayout.LayoutParams =
                binding.contentLayout.layoutParams as ConstraintLayout.LayoutParams
            contentLayoutParams.height = systemBars.top
            windowInsets
        }

        // Only without a license is the whole root padded by all system bar insets.
        if (!LicenseManager.hasLicense(this)) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { _, windowInsets ->
                val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                binding.rootLayout.setPadding(systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom)
                windowInsets
            }
        }
    }

    override fun shouldUseBackCallback(): Boolean = true

    override fun handleBackKey() {
        // Back first steps through the WebView history and leaves the screen only once there is
        // none left; the exit animation is applied in either case.
        if (binding.webview.canGoBack()) {
            binding.webview.goBack()
        } else {
            pressBackKey()
        }
        overridePendingTransition(0, R.anim.move_bottom_from_up)
    }

    /**
     * The exit animation is applied here too, so closing through the home button matches leaving
     * with the back key.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.move_bottom_from_up)
    }

    companion object {
        @JvmStatic
        fun start(ctx: Activity, imageFile: File) {
            Log.d("SimilarImagesActivity", "show: search by image: " + imageFile.absolutePath)
            // The launch flag FLAG_ACTIVITY_NO_USER_ACTION keeps the caller from receiving
            // onUserLeaveHint for this switch. The slide-up enter animation pairs with the
            // slide-down exit used in finish and handleBackKey.
            TimeLocker.prepareLeaveWithoutLock(ctx)
            val i = Intent(ctx, SimilarImagesActivity::class.java)
            i.putExtra("imageFile", imageFile)
            ctx.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION))
            ctx.overridePendingTransition(R.anim.move_up_from_bottom, 0)
            AnalyticsUtil.logSimpleEvent(ctx, "search_similar_images")
        }
    }

    // Hides the header, the photo preview and the tab menu of the result page once they show up
    private val customJs = """
javascript:(function() {
    // 定义要执行的函数
    function tryToHideElements() {
        var header = document.querySelector('header'); 
        var cbirPreview = document.querySelector('.CbirPreview');
        var tabMenus = document.querySelector('.CbirNavigation-TabsMenu');
        var tabMenusContainer = document.querySelector('.NativeScroll-Container');

        var allFound = true; // 标志位，判断是否所有元素都找到了

        // 1. 隐藏头部, 包括搜索框
        if (header) {
            header.style.display = 'none';
            console.log('Header hidden.');
        } else {
            allFound = false; // 没找到，继续轮询
            console.log('Header not found yet.');
        }

        // 2. 隐藏照片 preview 部分
        if (cbirPreview) {
            cbirPreview.style.display = 'none';
            console.log('CbirPreview hidden.');
        } else {
            allFound = false;
            console.log('CbirPreview not found yet.');
        }
        
        // 3. 隐藏 tab 菜单
        if (tabMenus) {
            tabMenus.style.display = 'none';
            //tabMenus.style.visibility = 'hidden';
            //tabMenus.style.pointerEvents = 'none';
            console.log('TabMenus hidden.');
        } else {
            allFound = false;
            console.log('TabMenus not found yet.');
        }
        
        // 4. 设置高度
        if (tabMenusContainer) {
            tabMenusContainer.style.height = '15px';                    
        }
        
        // 如果所有元素都找到了，就清除定时器
        if (allFound) {
            console.log('All elements processed. Clearing interval.');
            clearInterval(hideInterval);
        }
    }

    // 设置一个定时器，每 200ms 尝试执行一次隐藏操作
    var attempts = 0;
    const maxAttempts = 50; // 最多尝试50次 (10秒)
    const hideInterval = setInterval(function() {
        attempts++;
        if (attempts > maxAttempts) {
            console.log('Could not find all elements after ' + maxAttempts + ' attempts. Stopping.');
            clearInterval(hideInterval);
            return;
        }
        tryToHideElements();
    }, 200);
})();""".trimIndent()

}

/*
 * Shows a folder's videos as a swipeable ViewPager2 feed, playing each page with players drawn
 * from a pool kept in the view model. When a swipe settles on a new page, the activity stops the
 * old page's player, starts the new page, and prepares a paused player for the next page in the
 * swipe direction. Two indices in the view model drive this: pendingIndex is the page the user
 * selected and previousIndex is the page whose playback was last applied. On a fresh launch, a
 * shared-element transition plays, and the feed list is held back until it ends. Static helpers
 * start the screen from a folder view.
 */
package com.elrerex.app.privacygallery.flicks

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionSet
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import bean.PageEvent
import bean.ShowEvent
import app.bean.TipManager
import app.bean.TransitionAnimations
import com.elrerex.app.privacygallery.GalleryActivity
import com.elrerex.app.privacygallery.R
import com.elrerex.app.privacygallery.model.Folder
import com.elrerex.app.privacygallery.shuffle.ShuffleFilter
import com.getkeepsafe.taptargetview.TapTarget
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import app.databinding.FlicksBinding
import dialog.StyledDialogBuilder
import app.flicks.Flick
import app.flicks.FlickModel
import flicks.FlickModelFactory
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.BackNavigable
import app.log.AppLog
import app.transition.SimpleTransitionListener
import app.ui.AdUtil
import app.ui.ColorUtil
import app.ui.ThrottleUtil
import ui.TimeFormatter
import app.dialog.AnalyticsUtil
import app.dialog.IconUtils
import app.dialog.TimeLocker

/**
 * Runs as a GalleryActivity that can be navigated back from. Its playback state lives in the view
 * model, so it survives recreation while views and adapter are rebuilt.
 */
class FlicksActivity : GalleryActivity(), BackNavigable {
    
    override val tag = "FlicksActivity"
    /**
     * Set only by readIntentExtras from the "folder" extra. The view model factory and
     * updateHeaderViews read it, so a launch without extras leaves it uninitialized and the first
     * read throws.
     */
    private lateinit var mFolder: Folder

    private val playersByPosition = mutableMapOf<ExoPlayer, Int>()

    /**
     * Created lazily on first access, and the factory reads mFolder and mFeedType at that moment.
     * Any first access must therefore come after readIntentExtras, which onCreate runs before
     * anything else.
     */
    val viewModel: FlickModel by viewModels {
        FlickModelFactory(
            application, mFolder, mFeedType
        )
    }

    /**
     * Maps each pooled player to the page index it is currently assigned to, or null when it has
     * none. assignPlayer reads and rewrites this map in place.
     */
    private val playerMap: MutableMap<Player, Int?>
        get() = viewModel.players

    /**
     * Becomes true only after the background fade that follows the enter transition finishes.
     * observeViewModel polls it before handing data to the adapter.
     */
    private var transitionDone = false
    /**
     * True when isRecreated() is false, that is, on a first launch rather than a recreation. It
     * gates the transition setup, the header visibility and the wait before updating the adapter.
     */
    private val isTransitionDisabled: Boolean
        get() = !isRecreated()
    /**
     * The notNull delegate throws if this is read before readIntentExtras assigns it.
     */
    private var mFeedType: Int by Delegates.notNull()

    /**
     * The page most recently selected by the user, written through saveCurrentPosition.
     */
    val lastPosition: Int
        get() = viewModel.pendingIndex

    /**
     * The page whose playback was last applied, written through setPlaybackPosition. The code
     * treats -1 as "no page applied yet", both in onStart and in applyPageChange.
     */
    val currentPosition: Int
        get() = viewModel.previousIndex
    /**
     * Returns null until initViewPager installs the adapter. After that, the cast assumes the
     * adapter is a FlicksAdapter.
     */
    private val flicksAdapter: FlicksAdapter?
        get() = if (binding.viewPager.adapter == null) null else binding.viewPager.adapter as FlicksAdapter

    private lateinit var binding: FlicksBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read first so the fields the view model factory needs are set before any
        // code can touch viewModel.
        readIntentExtras()
        AppLog.init(this)
        super.onCreate(savedInstanceState)

        binding = FlicksBinding.inflate(layoutInflater)
        setContentView(binding.root)

        keepScreenOn()

        setupInsets()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // flicksData may still be empty here, so the adapter can start with an empty list. The
        // observer installed in onPostCreate fills it later.
        initViewPager()
        hideBottomBar()
        setupStarButton()
        updateHeaderViews()
        // The transition listeners reference binding views, so this must follow the inflation
        // above.
        setupSharedElementTransition()  // Setup transition after binding is initialized
    }

    override fun onDestroy() {
        AdUtil.destroyAdView(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                pressBackKey()
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Observers are attached only after onCreate has built the binding and the adapter, so the
     * first emission already finds an adapter to update.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        observeViewModel()
        loadAdsAfterDelay()
    }

    override fun onStart() {
        super.onStart()
        // Resumes only the player bound to the applied page's holder. Nothing happens when no page
        // has been applied, or when the holder or its player is missing.
        if (currentPosition != -1) {
            flicksAdapter?.let { adapter ->
                AppLog.info(adapter,"onStart: RESUME play $currentPosition")
                adapter.getHolder(currentPosition)?.playerView?.player?.play()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Every pooled player is paused, including the preloaded neighbour, not only the visible
        // one.
        playerMap.forEach { player, _ ->
            AppLog.info(this,"onStop: PAUSE $player")
            player.pause()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        pressBackKey()
        return true
    }
    
    /**
     * Runs only on a fresh launch. The enter transition morphs the shared elements with
     * image-transform and bounds changes together over 500 ms, keeps the toolbar, star button and
     * pager hidden while that runs, then reveals them. The return transition fades out over 350 ms
     * while the content shrinks to half size.
     */
    fun setupSharedElementTransition() {
        if (this.isTransitionDisabled) {
            AppLog.debug(this, "afterOnCreate: set shared elements transition.")
            val transitionSetUp = TransitionSet()
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setDuration(500L)
                .setInterpolator(TransitionAnimations.createEmphasizedInterpolator())
                .addTransition(ChangeImageTransform())
                .addTransition(ChangeBounds())

            window.sharedElementEnterTransition = transitionSetUp
                .addListener(object : SimpleTransitionListener() {
                    override fun onTransitionEnd(transition: Transition) {
                        AppLog.debug(this@FlicksActivity, "shared elements动画结束")
                        val ubiquitousViews = listOf<View>(
                            binding.toolbar, binding.starButton, binding.viewPager
                        )
                        for (v in ubiquitousViews) {
                            v.visibility = View.VISIBLE
                        }

                        // The background fades over 200 ms and only then is removed.
                        // transitionDone flips at that point, which releases the adapter update
                        // waiting in observeViewModel.
                        binding.viewBackground.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .withEndAction {
                                binding.viewBackground.visibility = View.GONE
                                transitionDone = true
                            }
                            .start()

                        // Posted to the view so the change runs after this callback returns. The
                        // progress animation appears only if no feed data has arrived yet;
                        // otherwise it stays hidden.
                        binding.logoImage.post {
                            binding.logoImage.visibility = View.GONE
                            if (viewModel.flicksData.value == null) {
                                binding.progressBar.visibility = View.VISIBLE
                                binding.progressBar.playAnimation()
                            }
                        }
                    }

                    // Hiding these views at the start leaves only the shared elements visible
                    // during the morph.
                    override fun onTransitionStart(transition: Transition) {
                        val views = listOf<View>(
                            binding.toolbar, binding.starButton, binding.viewPager
                        )
                        for (v in views) {
                            v.visibility = View.GONE
                        }
                    }
                })
        
            // Reverse animation transition set
            val returnInterpolator = TransitionAnimations.createAccelerateInterpolator()
            // The content scale animation is set to 400 ms, slightly longer than the 350 ms fade,
            // and both use the same accelerate interpolator.
            val returnTransitionSetUp = TransitionSet()
                .addTransition(Fade(Fade.OUT))
                .setInterpolator(returnInterpolator)
                .setDuration(350L) // Faster exit
                .addListener(object : SimpleTransitionListener() {
                    override fun onTransitionStart(transition: Transition) {
                        AppLog.debug(this@FlicksActivity, "return transition start")
                        // Hide ubiquitous views at start
                        val ubiquitousViews = listOf<View>(
                            binding.toolbar, binding.starButton, binding.viewPager
                        )
                        for (v in ubiquitousViews) {
                            v.visibility = View.GONE
                        }
                        
                        // Scale content down
                        binding.contentRoot.animate()
                            .scaleY(0.5f)
                            .scaleX(0.5f)
                            .setInterpolator(returnInterpolator)
                            .setDuration(400L)
                            .start()
                    }
                })
        
            window.returnTransition = returnTransitionSetUp
        }
    }


    fun onEventMainThread(event: PageEvent) {
        showToastError(event.message)
    }

    fun onEventMainThread(event: ShowEvent) {
        showToastSuccess(event.message)
    }

    /**
     * Finds the player bound to [currentPlayingPage], or takes over a player whose page is not in [usedIndexes].
     * @return the player and the page it was assigned to before
     */
    fun MutableMap<Player, Int?>.assignPlayer(
        currentPlayingPage: Int,
        usedIndexes: Set<Int>
    ): Pair<Player, Int?> {
        // Return player playing for this page
        var player = this.filterValues { it == currentPlayingPage }.keys.firstOrNull()
        // When the page already has a player, the returned "previous page" is the page itself and
        // the map is left unchanged.
        var toReuseIndex: Int? = currentPlayingPage
        if (player == null) {
            // Picks the first entry in the map's iteration order whose page is outside
            // usedIndexes; null pages always qualify. If no entry qualifies, first() throws, so
            // the pool must hold a player beyond the protected pages. Example: with {A=3, B=4,
            // C=null}, page 5 and used {5, 4}, no player holds page 5, A=3 qualifies first, and
            // the call returns (A, 3) after setting A to 5.
            val toReusePlayerEntry = this.filter { it.value !in usedIndexes }.entries.first()
            player = toReusePlayerEntry.key
            toReuseIndex = toReusePlayerEntry.value
            this[player] = currentPlayingPage
        }
        return Pair.create(player, toReuseIndex)
    }

    private fun initViewPager() {
        AppLog.info(
            this,
            "initRecycleView: with flicks# ${viewModel.flicksData.value?.size}"
        )
        val adapter = FlicksAdapter(this, viewModel.flicksData.value ?: ArrayList<Flick>())
        binding.viewPager.adapter = adapter
        // Keeps two pages on each side laid out, so the neighbour that the preload step looks up
        // already has a holder.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            // Page changes wait for this to become SCROLL_STATE_IDLE, so nothing is rebound in the
            // middle of a swipe.
            private var pageScrollState = ViewPager2.SCROLL_STATE_IDLE
            // Blocks a nested applyPageChange if a callback fires while one is already running.
            private var isApplying = false

            // Applies the selected page only once scrolling is idle and that page differs from the
            // applied one. Example: swiping from 3 to 4 sets pendingIndex to 4 while settling;
            // when the state turns idle, 3 != 4, so applyPageChange(4) runs, and it ends with
            // previousIndex at 4, so later calls do nothing.
            private fun maybeApplyPending() {
                if (pageScrollState == ViewPager2.SCROLL_STATE_IDLE && currentPosition != lastPosition && !isApplying) {
                    isApplying = true
                    applyPageChange(lastPosition)
                    isApplying = false
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageScrollState = state
                maybeApplyPending()
            }

            override fun onPageSelected(pageToPlay: Int) {
                super.onPageSelected(pageToPlay)
                AppLog.info(this@FlicksActivity, "onPageSelected: $pageToPlay")

                // Reselecting the applied page happens after recreation. If the holder still has a
                // player, there is nothing to do. Otherwise previousIndex is rolled back to the
                // page saved in shuffleQueue, so the two indices differ and maybeApplyPending
                // rebinds players for this page.
                if (currentPosition == pageToPlay) {
                    val flicksAdapter = flicksAdapter
                    val player = flicksAdapter?.getHolder(pageToPlay)?.playerView?.player
                    if (player != null) {
                        AppLog.info(this@FlicksActivity, "onPageSelected: no change, skip")
                        return
                    }
                    AppLog.info(this@FlicksActivity, "onPageSelected: configuration改变: restore state")
                    setPlaybackPosition(viewModel.shuffleQueue.get(0))
                }

                // remember current page
                viewModel.shuffleQueue = listOf(currentPosition)
                // Update current page
                AppLog.debug(this@FlicksActivity, "onPageSelected: update current position $pageToPlay")
                viewModel.setCurrentIndex(pageToPlay)
                saveCurrentPosition(pageToPlay)

                maybeApplyPending()
            }

            // Rebinds the pool for a move from currentPosition to pageToPlay, starts playback,
            // then preloads one neighbour. Its last step records pageToPlay as applied.
            private fun applyPageChange(pageToPlay: Int) {
                AppLog.info(this@FlicksActivity, "[Apply page change] $currentPosition -> $pageToPlay:")
                AppLog.debug(this@FlicksActivity,"player=position Map: ${AppLog.format(playerMap)}")
                val flicksAdapter = flicksAdapter!!
                // Both the old and the new page are protected, so assignPlayer never takes their
                // players for another page.
                val usedPages = setOf(pageToPlay, currentPosition)

                // The old page's view is given its assigned player, which is then stopped. stop()
                // keeps the player's media items, so a later return can prepare it again without
                // setting the item anew.
                if (currentPosition != -1) {
                    val currentPlayingPlayer =
                        flicksAdapter.getHolder(currentPosition)?.playerView!!
                    val (playerToPause) = playerMap.assignPlayer(
                        currentPosition,
                        usedPages
                    )
                    currentPlayingPlayer.player = playerToPause
                    playerToPause.stop()

                    AppLog.debug(
                        this@FlicksActivity,
                        "onPageSelected: PAUSE: $currentPosition: player lastVisited $playerToPause, 播放列表#: ${playerToPause.mediaItemCount}"
                    )
                }

                val playerViewToPlay = flicksAdapter.getHolder(pageToPlay)?.playerView
                // A player already on the view, such as a preloaded one, is reused as it stands.
                // Only a freshly assigned player gets the listener below.
                var playerToPlay = playerViewToPlay!!.player
                if (playerToPlay == null) {
                    val (playerToPlayTmp) = playerMap.assignPlayer(
                        pageToPlay,
                        usedPages
                    )
                    playerToPlay = playerToPlayTmp
                    playerViewToPlay.player = playerToPlay
                    (playerToPlay as ExoPlayer).addListener(object : Player.Listener {
                        override fun onPlayerError(error: PlaybackException) {
                            AppLog.error(
                                this@FlicksActivity,
                                "play error", error
                            )
                        }

                        override fun onIsPlayingChanged(isPlaying: Boolean) {
                            if (isPlaying) {
                                AppLog.debug(this@FlicksActivity, "隐藏progressbar")
                                binding.progressBar.visibility = View.GONE
                                // The listener removes itself after the first time playback
                                // starts, so the progress bar is hidden and the swipe tip
                                // requested only once per assignment. It removes itself from
                                // whatever player the view holds at that moment.
                                playerViewToPlay.player?.let { player ->
                                    (player as ExoPlayer).removeListener(this)
                                }

                                val swipeUpTap = TapTarget.forView(
                                    binding.viewPager,
                                    getString(R.string.tip_flick_swipe_title),
                                    getString(R.string.tip_flick_swipe_desc)
                                )
                                    .transparentTarget(true)
                                    .icon(
                                        IconUtils.getIcon(
                                            this@FlicksActivity,
                                            CommunityMaterial.Icon2.cmd_gesture_swipe_up
                                        )
                                    )
                                TipManager.showTip(
                                    "tip_flick_swipe",
                                    this@FlicksActivity, swipeUpTap
                                )
                            }
                        }
                    })
                }

                val flickToPlay = flicksAdapter.flicks[pageToPlay]
                // The media item is set only when the player is empty, so a preloaded or stopped
                // player keeps its item and buffer. offset is the start position in milliseconds.
                if (playerToPlay.mediaItemCount == 0) {
                    playerToPlay.setMediaItem(
                        MediaItem.fromUri(flickToPlay.videoUri),
                        flickToPlay.offset
                    )
                }
                AppLog.info(
                    this@FlicksActivity,
                    "[Play] flick: ${TimeFormatter.format(flickToPlay.offset)}, $flickToPlay"
                )
                playerToPlay.prepare()
                playerToPlay.play()
                AppLog.debug(
                    this@FlicksActivity,
                    "onPageSelected: PLAY: $pageToPlay: set player current $playerToPlay"
                )

                //==========
                // Preload the neighbouring flick on the side away from the previous page.
                //==========

                val nextFlickIndex: Int =
                    pageToPlay + (if (currentPosition == pageToPlay - 1) 1 else -1)
                // The neighbour lies on the side away from the previous page. Examples: 3 to 4
                // preloads 5; 5 to 4 preloads 3; the first apply on page 0 (previous -1) gives -1,
                // which is out of range, so nothing is preloaded.
                if (nextFlickIndex in 0..<flicksAdapter.flicks.size) {
                    val nextPlayerView = flicksAdapter.getHolder(nextFlickIndex)?.playerView!!
                    // The neighbour may take a player from any page except the old and new ones.
                    // The returned page is where that player was shown before.
                    val (nextPlayer, nextPlayerUsedPosition) = playerMap.assignPlayer(
                        nextFlickIndex, usedPages
                    )
                    nextPlayerView.player = nextPlayer
                    AppLog.debug(
                        this@FlicksActivity,
                        "onPageSelected: PRECACHE: $nextFlickIndex: player next $nextPlayerView"
                    )

                    // Moves the player's surface from the view of its former page to the
                    // neighbour's view. When the player had no page, there is no old view to
                    // clear.
                    PlayerView.switchTargetView(
                        nextPlayer,
                        nextPlayerUsedPosition?.let { flicksAdapter.getHolder(it)?.playerView },
                        nextPlayerView
                    )

                    val nextFlick = flicksAdapter.flicks[nextFlickIndex]
                    // Unlike the played page, the neighbour always gets its item set. With
                    // playWhenReady false, prepare only buffers it.
                    nextPlayer.setMediaItem(MediaItem.fromUri(nextFlick.videoUri), nextFlick.offset)
                    nextPlayer.playWhenReady = false
                    nextPlayer.prepare()
                }
                // Marks the page as applied, so the next maybeApplyPending call finds the two
                // indices equal.
                setPlaybackPosition(pageToPlay)
            }

        })
    }

    private fun setupStarButton() {
        binding.starButton.setIcon(
            IconUtils.getIcon(
                this,
                CommunityMaterial.Icon3.cmd_star_outline,
            )
        )
        // Toggles according to the view model's current star state and updates the icon to the new
        // state right away, before the pop animation plays.
        binding.starButton.setOnClickListener { v ->
            val isAddToStar = !viewModel.isStarred()
            if ( isAddToStar ) {
                AppLog.info(this, "add star ${viewModel.currentFlick.value}")
                viewModel.addStar()
                binding.starButton.setIcon(
                    IconUtils.getIcon(
                        this,
                        CommunityMaterial.Icon3.cmd_star
                    )
                )
            } else {
                AppLog.info(this, "remove star ${viewModel.currentFlick.value}")
                viewModel.removeStar()
                binding.starButton.setIcon(
                    IconUtils.getIcon(
                        this,
                        CommunityMaterial.Icon3.cmd_star_outline
                    )
                )
            }

            TransitionAnimations.playPopAnimation(binding.starButton)
        }
    }

    fun onItemLongClicked(v: View, position: Int): Boolean {
        val playerView = v as PlayerView
        val player = playerView.player
        // Backs off 3 s so the star lands just before the moment the user reacted to, clamped at
        // zero. Example: 10,000 ms gives 7,000 ms; 2,500 ms gives 0; no player gives 0.
        val timestamp = Math.max((player?.currentPosition ?: 0L) - 3000L, 0L)
        val timeMessage = TimeFormatter.format(timestamp)
        AppLog.info(this, "onItemLongClicked: star this moment? $position, $timeMessage")
        StyledDialogBuilder(this)
            .setColorRes(R.color.starred_color)
            .setMessage(getString(R.string.star_this_moment, timeMessage))
            .setIcon(
                IconUtils.getIcon(
                    this,
                    CommunityMaterial.Icon3.cmd_star_outline,
                )
            )
            .setShowDivider(true)
            .highlightPositiveButton()
            .setPositiveTextRes(android.R.string.ok)
            .setNegativeTextRes(android.R.string.cancel)
            .setPositiveListener { dialog, which ->
                viewModel.addStar(timestamp)
            }
            .show()
        // Returning true consumes the long press so no click follows.
        return true
    }

    fun saveCurrentPosition(pos: Int) {
        viewModel.pendingIndex = pos
    }

    fun setPlaybackPosition(pos: Int) {
        viewModel.previousIndex = pos
    }

    /**
     * Without extras, both fields stay unset, and their first read throws.
     */
    private fun readIntentExtras() {
        val extras = intent.extras
        if (extras != null) {
            mFolder = extras.getSerializable("folder") as Folder
            mFeedType = extras.getInt("feed_type")
        }
    }
    
    private fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    
    private fun loadAdsAfterDelay() {
        // Runs on the lifecycle scope, so it is cancelled if the activity is destroyed during the
        // 2 s delay.
        lifecycleScope.launch {
            delay(2000)
            AppLog.awaitAction { loadBannerAds("ca-app-pub-0000000000000000/0000000000") }
        }
    }
    
    private fun observeViewModel() {
        // Each emission waits in its own coroutine so the adapter does not change during the enter
        // transition.
        viewModel.flicksData.observe(this) { flicks ->
            // 在Flick data刚收到时暂不更新adapter，以免影响过渡动画效果。
            lifecycleScope.launch {
                AppLog.info(
                    this@FlicksActivity,
                    "observed: [flicks] changed: ${flicks.size}"
                )
                var count = 0
                // Waits only on a fresh launch. count passes 0 to 4 with a 500 ms delay each and
                // breaks at 5, so the wait is at most 2.5 s even if transitionDone never flips.
                while (isTransitionDisabled && !transitionDone) {
                    if (count++ > 4) {
                        break
                    }
                    delay(500)
                }
                // A null emission would throw here.
                flicksAdapter?.updateFlicks(flicks!!)
            }
        }
        viewModel.currentFlick.observe(this) { flick ->
            AppLog.info(this, "observed: [current Flick] changed: $flick")
            // A null current flick leaves the icon as it was.
            flick?.let {
                updateStarIcon()
            }
        }
    }

    private fun updateStarIcon() {
        AppLog.debug(this,"updateStarIcon: ${viewModel.starredPaths}, ${viewModel.currentIndex.value}")

        binding.starButton.setIcon(
            if (viewModel.isStarred()) {
                IconUtils.getIcon(this, CommunityMaterial.Icon3.cmd_star)
            } else {
                IconUtils.getIcon(this, CommunityMaterial.Icon3.cmd_star_outline)
            }
        )
    }
    
    private fun hideBottomBar() {
        // Without ads, the pager uses the full height and the ad area is removed.
        if (!AdUtil.canShowAd(this)) {
            val params = binding.viewPager.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            binding.viewPager.layoutParams = params
            binding.adviewWrapper.visibility = View.GONE
        }
    }
    
    private fun setupInsets() {
        // The top system-bar insets become toolbar margins. The insets are returned unconsumed so
        // the ad wrapper's listener still receives them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentRoot) { v, insets ->

            // top area view protection
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val toolbarParams = binding.toolbar.layoutParams as ConstraintLayout.LayoutParams
            toolbarParams.setMargins(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)

            insets
        }
        // The bottom inset handling is installed on every creation, including a recreation.
        ViewCompat.setOnApplyWindowInsetsListener(binding.adviewWrapper) { v, insets ->
            // bottom area view protection
            val insetsBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The navigation-bar insets pad both the ad wrapper and the pager, keeping video and
            // banner clear of the navigation bar.
            binding.adviewWrapper.setPadding(
                insetsBottom.left, insetsBottom.top,
                insetsBottom.right, insetsBottom.bottom
            )
            binding.viewPager.setPadding(
                insetsBottom.left, insetsBottom.top,
                insetsBottom.right, insetsBottom.bottom
            )

            insets
        }
    }
    
    /**
     * Chooses the logo, background color and progress animation from the folder kind and feed
     * type. A shuffle folder that is neither all nor favourites gets no logo, and a shuffle folder
     * that is not shuffle-all gets the heart color.
     */
    private fun updateHeaderViews() {
        // icon
        binding.logoImage.setImageDrawable(
            if (mFolder.isShuffleFolder) {
                if (ShuffleFilter.isShuffleAll(mFeedType)) {
                    IconUtils.createIconDrawableWithFlag(
                        this,
                        CommunityMaterial.Icon.cmd_checkbox_multiple_blank_outline,
                        48, 10, true
                    )
                } else if (ShuffleFilter.isShuffleFav(mFeedType)) {
                    IconUtils.createIconDrawableWithFlag(
                        this,
                        CommunityMaterial.Icon2.cmd_heart_multiple_outline,
                        48, 10, true
                    )
                } else {
                    null
                }
            } else {
                if (mFolder.isStarredFlicksFolder) {
                    IconUtils.createIconDrawableWithFlag(
                        this,
                        CommunityMaterial.Icon3.cmd_star_outline,
                        48, 10, true
                    )
                } else {
                    IconUtils.createIconDrawableWithFlag(
                        this,
                        CommunityMaterial.Icon.cmd_cards_heart,
                        48, 10, true
                    )
                }
            }
        )

        // bg
        val bgColorResId: Int
        if (mFolder.isShuffleFolder) {
            bgColorResId = if (ShuffleFilter.isShuffleAll(mFeedType)) {
                R.color.shuffle_all_color
            } else {
                R.color.heart_color
            }
        } else {
            bgColorResId = if (mFolder.isStarredFlicksFolder) {
                R.color.starred_color
            } else {
                R.color.heart_color
            }
        }
        binding.viewBackground.setBackgroundColor(ColorUtil.getColorValue(this, bgColorResId))

        // progress animation
        val progressAnimation: Int
        if (mFolder.isShuffleFolder) {
            progressAnimation = R.raw.dice_lottie
        } else if (mFolder.isStarredFlicksFolder) {
            progressAnimation = R.raw.star_lottie
        } else {
            progressAnimation = R.raw.heart_lottie
        }
        binding.progressBar.setAnimation(progressAnimation)

        // hide progress bar until the shared element transition is done
        if (isTransitionDisabled) {
            binding.progressBar.visibility = View.GONE
            binding.logoImage.visibility = View.VISIBLE
            binding.viewBackground.visibility = View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        val isAndroidR: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        /**
         * Throttled so repeated taps launch only once. The names set on the two views must match
         * the names in the pairs passed to makeSceneTransitionAnimation. feedType defaults to -1
         * when the caller gives none.
         */
        private fun launchWithTransition(
            activity: Activity, logoImage: View,
            thumb: View, folder: Folder, feedType: Int = -1
        ) {
            if (!ThrottleUtil.shouldRun()) {
                return
            }

            TimeLocker.prepareLeaveWithoutLock(activity)
            logoImage.transitionName = "logo"
            thumb.transitionName = "bg"

            val intent = Intent(activity, FlicksActivity::class.java)
            intent.putExtra("folder", folder.copyAsParam())
            intent.putExtra(
                "feed_type",
                feedType
            )

            val options = ActivityOptions.makeSceneTransitionAnimation(
                activity,
                Pair.create(logoImage, "logo"),
                Pair.create(thumb, "bg")
            )

            // FLAG_ACTIVITY_NO_USER_ACTION keeps the calling activity from receiving
            // onUserLeaveHint for this launch.
            activity.startActivity(
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION),
                options.toBundle()
            )
        }


        @JvmStatic
        fun launchShuffleAll(
            activity: Activity, viewClicked: View, logoView: ImageView,
            folder: Folder
        ) {
            // Passes feed type 0.
            launchWithTransition(activity, logoView, viewClicked, folder, 0)
            AnalyticsUtil.logSimpleEvent(activity,"shuffle_video_all")
        }

        @JvmStatic
        fun launchShuffleFav(
            activity: Activity, viewClicked: View, logoView: ImageView,
            folder: Folder
        ) {
            // Passes feed type 1.
            launchWithTransition(activity, logoView, viewClicked, folder, 1)
            AnalyticsUtil.logSimpleEvent(activity,"shuffle_video_fav")
        }

        @JvmStatic
        fun launchStarred(activity: Activity, viewClicked: View, folder: Folder) {
            // Expects the clicked view to contain both child views; the !! throws if either is
            // absent.
            val logoImage = viewClicked.findViewById<ImageView>(R.id.v_folder_logo)!!
            val thumb = viewClicked.findViewById<ImageView>(R.id.v_thumb)!!
            launchWithTransition(
                activity,
                logoImage,
                thumb,
                folder
            )
            AnalyticsUtil.logSimpleEvent(activity,"starred_flicks")
        }
    }
}

/*
 * Shows one feed of hidden photos in a pager, with the feed chosen by an intent extra. The feed
 * type is read before anything touches the lazily built view model, whose factory takes that type.
 * Until the view model's photos arrive, a header with a dice animation and a feed-specific icon
 * and colour covers the pager. Each emission hides the header and hands the list to the adapter.
 * The companion's launch throttles taps, calls TimeLocker.prepareLeaveWithoutLock and starts the
 * activity with a shared-element transition from the tapped views.
 */
package com.elrerex.app.privacygallery.shuffle

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import app.databinding.ShufflePhotosBinding
import app.dialog.IconUtils
import app.dialog.TimeLocker
import app.log.AppLog
import app.log.BackNavigable
import app.ui.AdUtil
import app.ui.ColorUtil
import app.ui.ThrottleUtil
import com.elrerex.app.privacygallery.GalleryActivity
import com.elrerex.app.privacygallery.R
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import shuffle.ShufflePhotosAdapter
import shuffle.ShufflePhotosViewModel
import shuffle.ShufflePhotosViewModelFactory

/**
 * Shows the hidden photos in shuffled order, one page each: all of them (feed ShuffleFilter.ALL)
 * or the favourite ones (ShuffleFilter.FAV).
 */
class ShufflePhotosActivity : GalleryActivity(), BackNavigable {
    override val tag: String = "ShufflePhotosActivity"

    /**
     * Defaults to ALL and is replaced from the intent in onCreate before the view model is first
     * read.
     */
    private var feedType = ShuffleFilter.ALL
    private lateinit var binding: ShufflePhotosBinding
    private lateinit var adapter: ShufflePhotosAdapter

    /**
     * Lazy: the factory runs on first access, which is the observe call in onCreate after feedType
     * is set; reading viewModel any earlier would build it with ALL.
     */
    val viewModel: ShufflePhotosViewModel by viewModels {
        ShufflePhotosViewModelFactory(application, feedType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and before any viewModel access; a missing extra gives
        // ALL.
        feedType = intent.getIntExtra(EXTRA_FEED_TYPE, ShuffleFilter.ALL)
        super.onCreate(savedInstanceState)

        binding = ShufflePhotosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        adapter = ShufflePhotosAdapter(this, ArrayList())
        binding.viewPager.adapter = adapter
        hideBottomBar()
        updateHeaderViews()

        // Every emission hides the whole loading header (animation, logo, coloured background) and
        // replaces the adapter's list.
        viewModel.photos.observe(this) { photos ->
            AppLog.info(this, "observed: [photos] changed: ${photos.size}")
            binding.progressBar.visibility = View.GONE
            binding.logoImage.visibility = View.GONE
            binding.viewBackground.visibility = View.GONE
            adapter.updatePhotos(photos)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            pressBackKey()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun hideBottomBar() {
        // Without ads the pager loses its bottom margin and the ad area is hidden.
        if (!AdUtil.canShowAd(this)) {
            // The params are assigned back so the pager requests a new layout with the zero
            // margin; changing the object alone does not.
            val params = binding.viewPager.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            binding.viewPager.layoutParams = params
            binding.adviewWrapper.visibility = View.GONE
        }
    }

    private fun updateHeaderViews() {
        // The favourite feed gets the heart icon and heart colour; any other feed type gets the
        // shuffle icon and colour.
        val fav = ShuffleFilter.isShuffleFav(feedType)
        binding.logoImage.setImageDrawable(
            IconUtils.getIcon(
                this,
                if (fav) CommunityMaterial.Icon2.cmd_heart_multiple_outline else CommunityMaterial.Icon3.cmd_shuffle
            )
        )
        binding.viewBackground.setBackgroundColor(
            ColorUtil.getColorValue(this, if (fav) R.color.heart_color else R.color.shuffle_all_color)
        )
        binding.progressBar.setAnimation(R.raw.dice_lottie)
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.playAnimation()
    }

    companion object {
        const val EXTRA_FEED_TYPE = "feed_type"

        @JvmStatic
        fun openShuffleAll(activity: Activity, viewClicked: View, logoView: ImageView) {
            launch(activity, viewClicked, logoView, ShuffleFilter.ALL)
        }

        @JvmStatic
        fun openShuffleFav(activity: Activity, viewClicked: View, logoView: ImageView) {
            launch(activity, viewClicked, logoView, ShuffleFilter.FAV)
        }

        /**
         * The two transition names set here must match the pairs given to
         * makeSceneTransitionAnimation and the names of the matching views in the started
         * activity.
         */
        private fun launch(activity: Activity, thumb: View, logoImage: View, feedType: Int) {
            // Returns without launching when ThrottleUtil.shouldRun is false.
            if (!ThrottleUtil.shouldRun()) {
                return
            }
            TimeLocker.prepareLeaveWithoutLock(activity)
            logoImage.transitionName = "logo"
            thumb.transitionName = "bg"
            val intent = Intent(activity, ShufflePhotosActivity::class.java)
                .putExtra(EXTRA_FEED_TYPE, feedType)
            val options = ActivityOptions.makeSceneTransitionAnimation(
                activity,
                Pair.create(logoImage, "logo"),
                Pair.create(thumb, "bg")
            )
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the calling activity from getting onUserLeaveHint
            // for this launch.
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), options.toBundle())
        }
    }
}

/*
 * Binds a list of ShuffleItem entries to RecyclerView rows, each inflated from shuffle_photo_item
 * with a tiling SubsamplingScaleImageView and a plain ImageView. For each position bindPhoto makes
 * exactly one of the two visible: GIFs load through Glide into the ImageView, other images go to
 * the subsampling view with EXIF orientation. updatePhotos swaps the whole list and redraws every
 * row, and getItemCount reads the same list, so the two stay in step.
 */
package shuffle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.elrerex.app.privacygallery.R
import com.elrerex.app.privacygallery.shuffle.ShuffleItem
import com.elrerex.app.privacygallery.shuffle.ShufflePhotosActivity
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import app.log.BackNavigable
import app.log.AppLog

class ShufflePhotosAdapter(private val activity: ShufflePhotosActivity, photos: List<ShuffleItem>) :
    RecyclerView.Adapter<ShufflePhotosAdapter.PhotoViewHolder>(), BackNavigable {
    /**
     * The setter is private so the list is replaced only through updatePhotos, which always
     * follows with a refresh.
     */
    var photos: List<ShuffleItem> = photos
        private set
    override val tag: String = "ShufflePhotosAdapter"

    fun updatePhotos(photos: List<ShuffleItem>) {
        AppLog.debug(this, "updateData: " + photos.size)
        this.photos = photos
        // No diff between old and new lists is computed, so this full notify rebinds every visible
        // row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val inflater = LayoutInflater.from(activity)
        val itemView = inflater.inflate(R.layout.shuffle_photo_item, parent, false)
        return PhotoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        bindPhoto(holder, position)
    }

    override fun getItemCount(): Int = photos.size

    fun bindPhoto(holder: PhotoViewHolder, position: Int) {
        // Starts at -1 in the holder, so a value of -1 means this holder has not been bound yet.
        holder.boundPosition = position
        val item = photos[position]
        val isGif = item.isGif
        // Both visibilities are set on every bind because a recycled holder may still show the
        // other view from its previous item.
        holder.photoView.visibility = if (isGif) View.GONE else View.VISIBLE
        holder.gifView.visibility = if (isGif) View.VISIBLE else View.GONE
        if (isGif) {
            // DiskCacheStrategy.DATA makes Glide keep the source bytes on disk rather than decoded
            // results.
            Glide.with(activity).load(item.uri).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(holder.gifView)
        } else {
            holder.photoView.apply {
                setImage(ImageSource.uri(item.uri))
                setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
                setMinimumTileDpi(200)
            }
        }
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: SubsamplingScaleImageView = itemView.findViewById(R.id.photo_view)!!
        val gifView: ImageView = itemView.findViewById(R.id.photo_view_gif)!!
        var boundPosition: Int = -1
    }
}

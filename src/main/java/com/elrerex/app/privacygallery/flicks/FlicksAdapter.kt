package com.elrerex.app.privacygallery.flicks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.flicks.Flick
import com.elrerex.app.privacygallery.R

/**
 * One page per flick. The pages hold only the player views: FlicksActivity hands the pooled
 * players to the views of the page it plays and of the neighbour it preloads.
 */
class FlicksAdapter(private val activity: FlicksActivity, flicks: MutableList<Flick>) :
    RecyclerView.Adapter<FlicksAdapter.FlickHolder>() {

    var flicks: List<Flick> = ArrayList(flicks)
        private set

    /**
     * The holders now bound, by the position they show.
     */
    private val boundHolders = mutableMapOf<Int, FlickHolder>()

    fun getHolder(position: Int): FlickHolder? = boundHolders[position]

    /**
     * A list that starts with the current flicks is an append and only the new pages are added;
     * any other list replaces the pages.
     */
    fun updateFlicks(flicks: List<Flick>) {
        val oldFlicks = this.flicks
        this.flicks = ArrayList(flicks)
        if (oldFlicks.isNotEmpty() && flicks.size > oldFlicks.size && flicks.subList(0, oldFlicks.size) == oldFlicks) {
            notifyItemRangeInserted(oldFlicks.size, flicks.size - oldFlicks.size)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlickHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.flick_item, parent, false)
        return FlickHolder(itemView)
    }

    override fun onBindViewHolder(holder: FlickHolder, position: Int) {
        if (holder.boundPosition != -1 && boundHolders[holder.boundPosition] === holder) {
            boundHolders.remove(holder.boundPosition)
        }
        holder.boundPosition = position
        boundHolders[position] = holder
        holder.playerView?.setOnLongClickListener { v ->
            activity.onItemLongClicked(v, holder.bindingAdapterPosition)
        }
    }

    override fun onViewRecycled(holder: FlickHolder) {
        if (boundHolders[holder.boundPosition] === holder) {
            boundHolders.remove(holder.boundPosition)
        }
        holder.boundPosition = -1
        holder.playerView?.player = null
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = flicks.size

    class FlickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val playerView: PlayerView? = itemView.findViewById(R.id.player_view)
        var boundPosition: Int = -1
    }
}

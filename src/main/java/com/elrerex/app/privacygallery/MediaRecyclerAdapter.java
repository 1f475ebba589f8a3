/*
 * Feeds the hosting MediaListActivity's media list into a RecyclerView grid, reading the list at
 * every count and bind instead of keeping a copy. Cell views come from a static LayoutPool that
 * the constructor pre-fills, and each new cell is made square at the gallery's column width.
 * Binding loads the thumbnail through Glide, marks videos, GIFs and selected items, and shows
 * rating hearts or the rate button. In layout mode 1 the thumbnail's height follows the stored
 * size of the media. Clicks go to the ItemClickListener with the holder's current position, and
 * the rate button opens the gallery's rating dialog.
 */
package com.elrerex.app.privacygallery;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.LayoutPool;
import app.core.AppPrefs;
import com.mikepenz.iconics.IconicsDrawable;
import app.dialog.IconUtils;
import app.dialog.SafeUtil;
import app.log.AppLog;
import app.ui.UiUtil;

import com.bumptech.glide.Glide;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.Video;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.Collections;

public class MediaRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Static, so pooled views are shared by every adapter instance and outlive any one of them.
     */
    static final LayoutPool viewPreloader = new LayoutPool();
    private final int overlayColor;
    private final IconicsDrawable placeholderIcon;
    private final MediaListActivity gallery;
    private final int thumbSize;
    private final AppPrefs prefs;
    private int layoutMode;

    private ItemClickListener itemListener;
    private Drawable gifIcon;

    public MediaRecyclerAdapter(MediaListActivity context) {
        this.gallery = context;
        this.prefs = new AppPrefs(gallery);
        // The "99" is the alpha byte of parseColor's #AARRGGBB form, so the theme color string
        // must be six hex digits, or parseColor throws.
        this.overlayColor = Color.parseColor("#99" + UiUtil.getThemeColor(context.folder.mediaType));
        this.placeholderIcon = IconUtils.createIcon(gallery, CommunityMaterial.Icon2.cmd_image, Color.WHITE, 0.2f, 120, 50);
        // The layout preference is read only here, so this adapter never picks up a later change
        // to it.
        this.layoutMode = prefs.getMediaLayoutType().get();
        thumbSize = gallery.getResources().getDimensionPixelSize(R.dimen.photo_thumb_pref_length);
        gifIcon = IconUtils.createIcon(gallery, MaterialDesignIconic.Icon.gmi_gif, Color.parseColor("#99ffffff"), 1.0f, 36, 0);
        // Pre-inflates grid item views into the shared pool, so onCreateViewHolder can take them
        // from there.
        getViewPreloader().fillPoolTo(context.recyclerView, R.layout.media_grid_item_var, 30, 30);
    }

    private void bindItemView(MediaViewHolder holder, Boolean selected, MediaFile media, IconicsDrawable placeholderIcon) {
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);

        // Glide.with(gallery) ties the load to the activity's lifecycle. Loading into a recycled
        // ImageView replaces that view's earlier request, so an old thumbnail doesn't land in a
        // reused cell.
        Glide.with(gallery).load(media.getThumbnailUri())
                .placeholder(placeholderIcon)
                .centerCrop()
                .into(holder.thumbView);

        ImageView markView = holder.thumbMarkView;
        if (media instanceof Video) {
            markView.setVisibility(View.VISIBLE);
            markView.setImageResource(R.drawable.ic_play);
        } else if (media.isGif()) {
            markView.setVisibility(View.VISIBLE);
            markView.setImageDrawable(gifIcon);
        } else {
            markView.setVisibility(View.GONE);
        }

        int rating = media.rating;
        IconicsTextView ratingView = holder.ratingView;
        View favButton = holder.favButton;
        if (rating > 0) {
            ratingView.setVisibility(View.VISIBLE);
            favButton.setVisibility(View.GONE);
            StringBuffer sb = new StringBuffer();
            // Adds one heart token per rating point and a trailing space after the last one. For
            // rating 3 the text is " {cmd-heart} {cmd-heart} {cmd-heart} ".
            while (rating-- > 0) {
                sb.append(" {cmd-heart}");
                if (rating == 0)
                    sb.append(" ");
            }
            ratingView.setText(sb);
        } else {
            ratingView.setVisibility(View.GONE);
            // Unrated items show the rate button only when media.visible is false.
            favButton.setVisibility(media.visible ? View.GONE : View.VISIBLE);
        }
    }

    public static LayoutPool getViewPreloader() {
        return viewPreloader;
    }

    private void onItemClick(MediaViewHolder holder, View view) {
        if (itemListener != null) {
            // Reads the position when the click happens, not when the item was bound, so a holder
            // whose item has moved reports where it is now.
            itemListener.onItemClick(view, holder.getBindingAdapterPosition());
        }
    }

    private boolean onItemLongClick(MediaViewHolder holder, View view) {
        if (itemListener != null) {
            // Returns true only when a listener took the long click. Otherwise the view's default
            // handling goes on.
            itemListener.onItemLongClick(view, holder.getBindingAdapterPosition());
            return true;
        }
        return false;
    }

    private void onRateClick(MediaViewHolder holder, View view) {
        // Looks the item up again when the click happens, and ignores the click when no item is
        // found at that position.
        MediaFile media = SafeUtil.getOrNull(gallery.getMediaFiles(), holder.getBindingAdapterPosition());
        if (media == null) {
            return;
        }
        AppLog.log("MediaRecyclerAdapter", "rate media file: " + media);
        gallery.showRatingDialog(Collections.singletonList(media));
    }

    @Override
    public int getItemCount() {
        // Counts straight from the gallery's list, so the list and the notifications sent to this
        // adapter have to stay in step.
        return gallery.getMediaFiles().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MediaViewHolder) holder, position);
    }

    public void bindItem(MediaViewHolder holder, int position) {
        // A position with no item leaves the holder showing whatever it was bound to before.
        final MediaFile media = SafeUtil.getOrNull(gallery.getMediaFiles(), position);
        if (media == null) {
            return;
        }

        // layout mode 1 sizes the thumbnail to the media's own aspect ratio
        if (layoutMode == 1
                && media.isWnHValid()) {
            int[] newWnH = new int[2];
            newWnH[0] = gallery.columnWidth;
            // Multiplies before dividing to keep integer precision. With a column width of 360 and
            // a stored size of 1920×1080, the height is 360*1080/1920 = 202.
            newWnH[1] = newWnH[0] * media.wnh[1] / media.wnh[0];
            ViewGroup.LayoutParams lp;
            ImageView thumbView = holder.thumbView;
            lp = thumbView.getLayoutParams();
            if (lp.width != newWnH[0])
                lp.width = newWnH[0];
            if (lp.height != newWnH[1])
                lp.height = newWnH[1];
        } else if (layoutMode == 1) {
            // Without a known size the cell goes back to the square onCreateViewHolder gives it,
            // instead of keeping the height of the item the holder showed before.
            ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
            lp.width = gallery.columnWidth;
            lp.height = gallery.columnWidth;
        }
        // The check mark shows only while selection mode is on and this position is selected.
        bindItemView(holder, gallery.selectionMode && gallery.isItemSelected(position), media, placeholderIcon);
        // Listeners are set again on each bind and capture the holder, not the bound position.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        holder.favButton.setOnClickListener(v -> onRateClick(holder, v));
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes a pre-inflated item view from the shared pool instead of inflating one for each
        // holder.
        View resultView = getViewPreloader().obtainView(gallery.recyclerView, R.layout.media_grid_item_var, 30);
        int[] newWnH = new int[2];
        newWnH[0] = gallery.columnWidth;
        newWnH[1] = newWnH[0];
        ViewGroup.LayoutParams lp;
        ImageView thumbView = resultView.findViewById(R.id.v_thumb);
        lp = thumbView.getLayoutParams();
        if (lp.width != newWnH[0])
            lp.width = newWnH[0];
        if (lp.height != newWnH[1])
            lp.height = newWnH[1];

        int inset = gallery.gridSpacing;
        // Each cell gets half the spacing on every side, so two neighbours add up to the full gap.
        // A spacing of 8 gives 4 per side, while 5 gives 2 per side, a gap of 4, because of
        // integer division.
        resultView.setPadding(inset/2,inset/2,inset/2,inset/2);
        return new MediaViewHolder(resultView);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemListener = listener;
    }


    /**
     * Receives taps and long presses on whole grid cells, with the adapter position at the time of
     * the click.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    /**
     * Looks up the child views once when the cell is created, so binding needs no findViewById
     * calls.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView, thumbMarkView, checkView;
        FrameLayout thumbWrapper;
        IconicsTextView ratingView;
        IconicsImageView favButton;


        public MediaViewHolder(View resultView) {
            super(resultView);
            thumbView = resultView.findViewById(R.id.v_thumb);
            thumbMarkView = resultView.findViewById(R.id.v_thumb_mark);
            checkView = resultView.findViewById(R.id.v_check);
            thumbWrapper = resultView.findViewById(R.id.v_thumb_wrapper);
            ratingView = resultView.findViewById(R.id.v_thumb_rating);
            favButton = resultView.findViewById(R.id.v_fav_btn);
        }
    }
}

/*
 * Shows the explorer activity's TumblrItem list as a single column of centred, fixed-width cards,
 * each with an image, a save button and a progress bar. Items are read live from
 * explorer.getItems(), and explorer.itemWidth must already be set when the adapter is constructed,
 * since the card margins are computed from it once. On every bind, the selected URL held by the
 * explorer decides whether a card shows its save button or its progress bar; a save tap records
 * the URL, swaps the button for the spinner and starts explorer.downloadPhoto. Tapping the image
 * opens TumblrViewerBase with the tapped view as the animation origin, and recycled holders have
 * their Glide request cleared.
 */
package com.elrerex.app.privacygallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SystemUtil;
import app.log.AppLog;
import app.ui.UiUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elrerex.app.privacygallery.model.TumblrItem;

public class TumblrAdapter extends RecyclerView.Adapter {

    private static final String TAG = "TumblrAdapter";
    /**
     * Only one view type exists; onCreateViewHolder builds a card for any type.
     */
    private static final int TYPE_ITEM = 2;

    private TumblrExplorer explorer;
    private int sideMargin;
    private int cardSpacing;

    public TumblrAdapter(TumblrExplorer explorer) {
        this.explorer = explorer;
        float screenWidth = UiUtil.getScreenSizePx(explorer)[0];
        // The cast applies to the float difference, then integer division halves it; with a 1080
        // px screen and itemWidth 1037 it gives 43 / 2 = 21 px on each side.
        sideMargin = (int) (screenWidth - this.explorer.itemWidth) / 2;
        // 8 dp of vertical spacing above and below each card, converted to pixels.
        cardSpacing = UiUtil.dipToPixels(this.explorer, 8);
    }

    /**
     * Applies card layout: constant width, vertical margins, horizontal centering.
     */
    private void applyCardLayout(CardView cardView) {
        // These params exist because the card is inflated against the RecyclerView parent in
        // onCreateViewHolder.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) cardView.getLayoutParams();
        lp.width = explorer.itemWidth;
        lp.setMargins(sideMargin, cardSpacing, sideMargin, cardSpacing);
        cardView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return explorer.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup does not affect the result; every position maps to TYPE_ITEM.
        explorer.getItems().get(position);
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        AppLog.info(TAG, "onBindViewHolder " + position + ", viewType:" + type);
        switch (type) {
            case TYPE_ITEM:
                final TumblrItem item = (TumblrItem) explorer.getItems().get(position);
                final ItemViewHolder vh = (ItemViewHolder) holder;
                final CardView cardView = (CardView) vh.itemView;

                // Size placeholder based on actual image aspect ratio
                if (item.height > 0 && item.width > 0) {
                    // Reserves the image's scaled height before Glide finishes; with itemWidth
                    // 1000 and a 500 x 750 image this is 1000 * 750 / 500 = 1500 px, while unknown
                    // dimensions fall back to a square.
                    int cardHeight = explorer.itemWidth * item.height / item.width;
                    cardView.setMinimumHeight(cardHeight);
                } else {
                    cardView.setMinimumHeight(explorer.itemWidth);
                }

                Glide.with(explorer)
                        .load(item.url)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(vh.photoView);

                // Save button and progress bar are driven by the same check, so exactly one of
                // them is visible after a bind.
                vh.saveButton.setVisibility(explorer.isSelectedUrl(item.url) ? View.GONE : View.VISIBLE);
                vh.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug(TAG, "Download photo: " + item.url);
                        // The URL is recorded before the download starts, so a rebind during the
                        // download keeps showing progress; the explorer clears it when a result
                        // event arrives.
                        explorer.setSelectedUrl(item.url);
                        ((ViewGroup) v.getParent()).findViewById(R.id.v_progress_bar).setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);

                        explorer.downloadPhoto(item.url);
                    }
                });
                vh.progressBar.setVisibility(explorer.isSelectedUrl(item.url) ? View.VISIBLE : View.GONE);

                vh.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped image view is the origin of the scale-up transition into the
                        // viewer.
                        TumblrViewerBase.openViewer(explorer, view, item);
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.info(TAG, "onCreateViewHolder viewType:" + viewType);

        switch (viewType) {
            case TYPE_ITEM:
            // Any view type, known or not, falls through to building a card.
            default:
                CardView v = (CardView) LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.tumblr_item, parent, false);
                applyCardLayout(v);
                return new ItemViewHolder(v);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        Button saveButton;
        ProgressBar progressBar;

        public ItemViewHolder(View v) {
            super(v);

            photoView = v.findViewById(R.id.v_photo);
            saveButton = v.findViewById(R.id.btn_save);
            progressBar = v.findViewById(R.id.v_progress_bar);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            AppLog.info(TAG, "recycle view item");
            if (!explorer.isDestroyed()) {
                // Clearing cancels the holder's pending load and releases its image; the activity
                // check is needed because Glide.with refuses a destroyed activity.
                Glide.with(explorer).clear(((ItemViewHolder) holder).photoView);
            }
        }
        super.onViewRecycled(holder);
    }

}

/*
 * Feeds the folder grid of FolderListActivity by reading the activity's folder list and selection
 * state and turning each Folder into one of two cell kinds. Ordinary folders use a layout chosen
 * by the saved view mode (simple, stack or card), taken from a static LayoutPool that the
 * constructor pre-fills. Shuffle folders get a freshly inflated shuffle layout whose buttons show
 * a tip that can open a photo or video shuffle screen. Binding first resets whatever a previous
 * item may have changed on a reused holder, then applies the folder's own look, and clicks are
 * forwarded to the listener with the holder's current adapter position.
 */
package com.elrerex.app.privacygallery;

import android.animation.AnimatorInflater;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.LayoutPool;
import app.core.AppPrefs;
import app.dialog.IconUtils;
import app.dialog.SystemUtil;
import app.drawable.DrawableRequestOptions;
import app.tumblr.TumblrUtil;
import app.ui.ColorUtil;
import app.ui.TipsUtil;
import app.ui.UiUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.elrerex.app.privacygallery.flicks.FlicksActivity;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.shuffle.ShufflePhotosActivity;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic;
import com.mikepenz.iconics.view.IconicsImageView;

import app.log.AppLog;

import java.util.Arrays;

public class FolderListRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares the same pool of pre-inflated item views.
     */
    static final LayoutPool viewPool = new LayoutPool();
    private final FolderListActivity activity;
    /**
     * Saved folder view type, read once in the constructor: 0 simple, 1 stack, 2 card; any other
     * value falls back to the simple layouts.
     */
    private final Integer viewMode;
    private final AppPrefs settings;
    /**
     * Copied from activity.isSmallGrid() at construction and not updated afterwards; it only
     * affects the simple-mode shuffle layout.
     */
    private boolean shuffleShort = false;
    /**
     * Overlay drawn over selected thumbnails.
     */
    private final int selectionColor;

    private FolderClickListener clickListener;

    public FolderListRecyclerAdapter(FolderListActivity activity) {
        this.activity = activity;
        // parseColor expects #AARRGGBB here, so the theme color string must be six hex digits; the
        // 99 alpha prefix is 153 of 255, about 60% opaque.
        selectionColor = Color.parseColor("#99" + UiUtil.getThemeColor(activity.mediaType));
        settings = new AppPrefs(activity);

        // viewMode must be set before the pool is filled below, because getItemLayout() switches
        // on it to choose which layout to pre-build.
        this.viewMode = settings.getFolderViewType().get();
        this.shuffleShort = this.activity.isSmallGrid();

        // Pre-inflates views of the current item layout, so that onCreateViewHolder can take
        // ordinary cells from the pool instead of inflating each one.
        getViewPool().fillPoolTo(activity.folderRecycler, this.getItemLayout(), 10, 10);
    }

    public interface FolderClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Caches every view a cell layout might contain; ids missing from the inflated layout leave
     * their fields null, which is why footer and onlyAllButton are null-checked before use.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        ImageView checkBox;
        IconicsImageView folderImage;
        ImageView folderLogo;
        View pinTop;
        TextView folderName;
        TextView picCount;
        TextView unreadCount;
        ViewGroup footer;
        FrameLayout thumbCover;
        ViewGroup thumbWrapper;
        ViewGroup allButton;
        ViewGroup favButton;
        ViewGroup onlyAllButton;
        ImageView allIcon;
        ImageView onlyAllIcon;
        ImageView favIcon;

        public FolderViewHolder(View v) {
            super(v);
            thumb = v.findViewById(R.id.v_thumb);
            checkBox = v.findViewById(R.id.v_check);
            folderImage = v.findViewById(R.id.v_folder_image);
            folderLogo = v.findViewById(R.id.v_folder_logo);
            pinTop = v.findViewById(R.id.v_pin_top);
            folderName = v.findViewById(R.id.v_folder_name);
            picCount = v.findViewById(R.id.v_folder_pic_num);
            unreadCount = v.findViewById(R.id.v_folder_unread);
            footer = v.findViewById(R.id.v_folder_footer);
            thumbCover = v.findViewById(R.id.v_thumb_cover);
            thumbWrapper = v.findViewById(R.id.v_thumb_wrapper);

            allButton = v.findViewById(R.id.rd_all_btn);
            favButton = v.findViewById(R.id.rd_fav_btn);
            onlyAllButton = v.findViewById(R.id.only_rd_all_btn);
            allIcon = v.findViewById(R.id.rd_all_icon);
            onlyAllIcon = v.findViewById(R.id.only_rd_all_icon);
            favIcon = v.findViewById(R.id.rd_fav_icon);
        }
    }

    /**
     * Launches the shuffle-favourites screen for an image or video folder, passing the fav button
     * and icon; a folder of neither type does nothing.
     */
    private void openFolder(Folder folder, FolderViewHolder holder) {
        if (folder.isImgType()) {
            ShufflePhotosActivity.openShuffleFav(activity, holder.favButton, holder.favIcon);
        } else if (folder.isVidType()) {
            FlicksActivity.launchShuffleFav(activity, holder.favButton, holder.favIcon, folder);
        }
    }

    private void showShuffleFavDialog(Folder folder, FolderViewHolder holder, View v) {
        AppLog.debug("FolderListRecyclerAdapter", "show shuffle fav");
        // The tip is keyed "sf_fav", and newlines in the label are replaced by spaces so it reads
        // as one line; the callback runs openFolder for this folder and holder.
        TipsUtil.showTip(activity,
                "sf_fav",
                ColorUtil.getColorValue(activity, R.color.shuffle_fav_color),
                CommunityMaterial.Icon3.cmd_shuffle,
                activity.getString(R.string.shuffle_fav_label).replace("\n", " "),
                activity.getString(R.string.shuffle_description),
                () -> {
                    openFolder(folder, holder);
                }
        );
    }

    /**
     * Loads a fresh state-list animator for each call rather than sharing one instance between
     * views.
     */
    private void applyRaiseAnimator(ViewGroup viewGroup) {
        viewGroup.setStateListAnimator(AnimatorInflater.loadStateListAnimator(activity, R.animator.raise));
    }


    /**
     * Both branches are needed: clearing the foreground when not selected keeps a recycled holder
     * from keeping the overlay of the item it showed before.
     */
    private void updateSelection(FolderViewHolder holder, boolean isSelected) {
        holder.checkBox.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (isSelected) {
            holder.thumbCover.setForeground(new ColorDrawable(selectionColor));
        } else {
            holder.thumbCover.setForeground(null);
        }
    }

    /**
     * Handles mediaType 3 folders: with no cover path, id 0 and id 1 get a logo over a flat color
     * or avatar, and any other id gets a fixed drawable; with a cover path the thumbnail is loaded
     * normally.
     */
    private void bindSpecialFolder(FolderViewHolder holder, Folder item) {
        if (item.coverFilePath == null) {
            // Cancels any pending Glide load into this view, so a late result for a previous item
            // cannot overwrite the image set below.
            Glide.with(activity).clear(holder.thumb);
            if (item.id == 0) {
                holder.folderLogo.setVisibility(View.VISIBLE);
                holder.folderLogo.setImageResource(R.drawable.tumblr_logotype_white_svg);
                String avatarUrl = TumblrUtil.getAvatarUrl(activity);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(activity).load(avatarUrl)
                            .transition(DrawableRequestOptions.defaultOptions())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(5)))
                            .into(holder.thumb);
                } else {
                    holder.thumb.setImageDrawable(new ColorDrawable(Color.parseColor("#36465d")));
                }

                String blogName = TumblrUtil.getBlogName(activity);
                // The footer is shown, and the name, account icon and hidden count are set, only
                // when a blog name is present; otherwise those views keep what bindFolder gave
                // them.
                if (!TextUtils.isEmpty(blogName)) {
                    if (holder.footer != null) {
                        holder.footer.setVisibility(View.VISIBLE);
                    }

                    IconicsDrawable iconDrawable = IconUtils.createIcon(activity, MaterialDesignIconic.Icon.gmi_account, Color.WHITE, 1.0f, 16, 2);
                    holder.folderImage.setImageDrawable(iconDrawable);
                    holder.folderName.setText(blogName);
                    holder.picCount.setVisibility(View.GONE);
                }
            } else if (item.id == 1) {
                holder.folderLogo.setVisibility(View.VISIBLE);
                holder.folderLogo.setImageResource(R.drawable.ic_social_chrome);
                holder.thumb.setImageDrawable(new ColorDrawable(Color.parseColor("#48466D")));
            } else {
                holder.thumb.setImageResource(R.drawable.ic_ghost_m);
            }
        } else {
            Glide.with(activity).load(item.getThumbnailUri()).into(holder.thumb);
        }
    }

    /**
     * Turns the cell into the starred-videos tile: a centred label, a large star logo, no folder
     * icon or count, and a starred-color foreground over the thumbnail.
     */
    private void bindStarredFlicks(FolderViewHolder holder) {
        holder.folderLogo.setVisibility(View.VISIBLE);

        holder.folderName.setVisibility(View.VISIBLE);
        holder.folderName.setText(R.string.starred_flicks);
        holder.folderName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        holder.folderImage.setVisibility(View.GONE);
        if (holder.footer != null) {
            holder.footer.setBackground(null);
        }
        holder.picCount.setVisibility(View.GONE);
        IconicsDrawable iconDrawable = IconUtils.createIconDrawableWithFlag(activity, CommunityMaterial.Icon3.cmd_star_outline, 48, 10, false);
        holder.folderLogo.setImageDrawable(iconDrawable);
        // In simple and stack modes the logo is lifted 8 dp from the bottom; card mode keeps the
        // zero margin bindFolder set.
        if (!isCardMode()) {
            UiUtil.setBottomMargin(holder.folderLogo, 8);
        }

        holder.thumb.setForeground(ColorUtil.getColorDrawable(activity, R.color.starred_color));
    }

    /**
     * Like bindStarredFlicks, but the count stays visible, the logo is a heart lifted 4 dp outside
     * card mode, and the foreground is a translucent heart color.
     */
    private void bindFavorites(FolderViewHolder holder) {
        holder.folderLogo.setVisibility(View.VISIBLE);

        holder.folderName.setVisibility(View.VISIBLE);
        holder.folderName.setText(R.string.favorites);
        holder.picCount.setVisibility(View.VISIBLE);
        IconicsDrawable iconDrawable = IconUtils.createIconDrawableWithFlag(activity, CommunityMaterial.Icon2.cmd_heart_outline, 48, 12, false);
        holder.folderLogo.setImageDrawable(iconDrawable);
        if (!isCardMode()) {
            UiUtil.setBottomMargin(holder.folderLogo, 4);
        }

        if (holder.footer != null) {
            holder.footer.setBackground(null);
        }
        holder.thumb.setForeground(ColorUtil.getTranslucentDrawable(activity, R.color.heart_color));
    }

    /**
     * Starts the check mark at half size and grows it to full size over 200 ms; an overshoot
     * tension of 2 makes it pass full size briefly before settling.
     */
    private void playEntranceAnimation(View checkBox) {
        checkBox.setScaleX(0.5f);
        checkBox.setScaleY(0.5f);
        checkBox.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator(2f))
                .setDuration(200)
                .start();
        // Converts 6 dp to pixels so the check mark sits above the thumbnail.
        checkBox.setElevation(UiUtil.dipToPixels(activity, 6f));
    }

    private void bindFolder(FolderViewHolder holder, int position, Folder item) {
        // A position counts as selected only while the activity is in action mode, so stale
        // selection state is ignored outside it.
        boolean isSelected = activity.inActionMode && activity.isSelected(position);
        updateSelection(holder, isSelected);

        if (isSimpleMode()) {
            holder.itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(activity, R.animator.raise));
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.thumb_stub));
        }

        // Clears the old image right away, so a reused holder shows no stale thumbnail while Glide
        // loads the new one.
        holder.thumb.setImageDrawable(null);

        if (holder.footer != null) {
            holder.footer.setVisibility(item.mediaType == 3 ? View.GONE : View.VISIBLE);
        }

        // mediaType 3 marks special folders: their footer is hidden, their count text is empty and
        // they are drawn by bindSpecialFolder.
        boolean isSpecialFolder = item.mediaType == 3;
        IIcon tip = folderIcon(item, isSpecialFolder);

        if (isCardMode()) {
            // Card mode uses the plain icon drawable, while the other modes use the flagged
            // variant with the flag set to false.
            holder.folderImage.setIcon(IconUtils.createIconDrawable(activity, tip, 24, 2));
        } else {
            holder.folderImage.setIcon(IconUtils.createIconDrawableWithFlag(activity, tip, 24, 2, false));
        }
        holder.pinTop.setVisibility(item.isPined ? View.VISIBLE : View.GONE);
        holder.folderName.setText(item.displayName);
        holder.picCount.setText(isSpecialFolder ? "" : Integer.toString(item.fileCount));
        holder.unreadCount.setText(Integer.toString(item.unread));
        holder.unreadCount.setVisibility((item.unread == 0) ? View.GONE : View.VISIBLE);

        // These resets undo what bindFavorites, bindStarredFlicks and bindSpecialFolder may have
        // set on this reused holder; without them a plain folder could keep a star tint, a lifted
        // logo or centred text.
        holder.thumb.setForeground(null);
        UiUtil.setBottomMargin(holder.folderLogo, 0);

        // The small folder icon is hidden in stack mode and shown in the other modes.
        holder.folderImage.setVisibility(isStackMode() ? View.GONE : View.VISIBLE);
        holder.folderName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        if (isSpecialFolder) {
            holder.folderLogo.setVisibility(View.GONE);
            bindSpecialFolder(holder, item);
        } else {
            if (holder.footer != null) {
                holder.footer.setBackgroundResource(R.drawable.gradient_txt_bg);
            }
            holder.picCount.setVisibility(View.VISIBLE);

            if (item.isFavFolder()) {
                bindFavorites(holder);
            } else if (item.isStarredFlicksFolder()) {
                bindStarredFlicks(holder);
            } else {
                holder.folderLogo.setVisibility(View.GONE);
                holder.folderName.setVisibility(View.VISIBLE);
                holder.picCount.setVisibility(View.VISIBLE);
            }

            // Only image folders (mediaType 0) whose cover is a GIF are loaded as an animated GIF;
            // all other folders use the default request.
            if (item.mediaType == 0 && SystemUtil.isGifFile(item.coverFilePath)) {
                Glide.with(activity)
                        .asGif()
                        .load(item.getThumbnailUri())
                        .into(holder.thumb);
            } else {
                Glide.with(activity)
                        .load(item.getThumbnailUri())
                        .into(holder.thumb);
            }
        }

        // Listeners are set on every bind, and they read the position at click time, not the
        // position captured here.
        holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> handleItemLongClick(holder, v));
    }

    /**
     * Decides button visibility from the file count, e.g. with 0 files and an onlyAll button
     * present, onlyAll is shown and all and fav are hidden; with 0 files and no onlyAll button,
     * all is shown and fav is hidden; with files, all and fav are shown and onlyAll is hidden.
     */
    private void bindShuffleFolder(FolderViewHolder holder, Folder folder) {
        boolean hasFiles = folder.fileCount != 0;
        boolean hasOnlyAllButton = holder.onlyAllButton != null;

        if (hasOnlyAllButton) {
            holder.onlyAllButton.setVisibility(hasFiles ? View.GONE : View.VISIBLE);
        }

        holder.allButton.setVisibility((!hasFiles && hasOnlyAllButton) ? View.GONE : View.VISIBLE);
        holder.favButton.setVisibility(hasFiles ? View.VISIBLE : View.GONE);

        // Reads the visibility just set, so the click listener goes to whichever "all" button is
        // actually on screen.
        boolean isAllButtonVisible = holder.allButton.getVisibility() == View.VISIBLE;

        ViewGroup shuffleAllButton = isAllButtonVisible ? holder.allButton : holder.onlyAllButton;
        ImageView shuffleAllIcon = isAllButtonVisible ? holder.allIcon : holder.onlyAllIcon;

        shuffleAllButton.setOnClickListener(v -> showShuffleAllDialog(folder, shuffleAllButton, shuffleAllIcon, v));
        // The fav listener is set only when there are files, because otherwise the fav button is
        // hidden.
        if (hasFiles) {
            holder.favButton.setOnClickListener(v -> showShuffleFavDialog(folder, holder, v));
        }

        Arrays.asList(holder.allButton, holder.favButton).forEach(this::applyRaiseAnimator);
    }

    /**
     * Picks the folder icon: a hidden folder with hideType 1 gets the SD icon, a hidden special
     * folder gets the web icon, and any other hidden folder gets the folder icon; a visible folder
     * gets the SD icon if it is on a micro SD card, otherwise the folder icon.
     */
    private static IIcon folderIcon(Folder item, boolean isSpecialFolder) {

        if (!item.visible) {
            // for hidden folder
            if (item.hideType == 1) {
                return CommunityMaterial.Icon3.cmd_sd;
            } else {
                if (isSpecialFolder) {
                    return CommunityMaterial.Icon3.cmd_web;
                } else {
                    return CommunityMaterial.Icon2.cmd_folder;
                }
            }
        } else {
            // for normal folder
            if (item._isOnMicroSdcard) {
                return CommunityMaterial.Icon3.cmd_sd;
            } else {
                return CommunityMaterial.Icon2.cmd_folder;
            }
        }
    }

    // view mode: 0 = simple, 1 = stack, 2 = card
    private int getItemLayout() {
        // Chooses the layout for ordinary cells, and the constructor pre-fills the pool with this
        // same layout; an unknown mode falls back to the simple layout.
        switch (viewMode) {
            case 0:
                return R.layout.folder_grid_item;
            case 1:
                return R.layout.folder_grid_item_stack;
            case 2:
                return R.layout.folder_grid_item_card;
        }
        return R.layout.folder_grid_item;
    }

    public static LayoutPool getViewPool() {
        return viewPool;
    }

    private int getShuffleLayout() {
        switch (viewMode) {
            case 0:
                // Simple mode picks the short shuffle layout when the grid was small at
                // construction; stack and card modes each have one shuffle layout.
                return shuffleShort ? R.layout.folder_grid_item_shuffle_short : R.layout.folder_grid_item_shuffle;
            case 1:
                return R.layout.folder_grid_item_stack_shuffle;
            case 2:
                return R.layout.folder_grid_item_card_shuffle;
        }
        return shuffleShort ? R.layout.folder_grid_item_shuffle_short : R.layout.folder_grid_item_shuffle;
    }

    private void handleItemClick(FolderViewHolder holder, View v) {
        if (clickListener != null) {
            // getAdapterPosition gives the holder's current position, which can differ from the
            // one at bind time after items move, and can be RecyclerView.NO_POSITION during layout
            // changes.
            clickListener.onItemClick(v, holder.getAdapterPosition());
        }
    }

    private boolean handleItemLongClick(FolderViewHolder holder, View v) {
        if (clickListener != null) {
            clickListener.onItemLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press only when a listener exists; with none, false
            // lets the normal click handling go on.
            return true;
        }
        return false;
    }

    /**
     * Opens the shuffle-all screen for an image or video folder using the given button and icon;
     * other folder types do nothing.
     */
    private void launchShuffleAll(Folder item, ViewGroup shuffleAllButton, ImageView shuffleAllIcon) {
        if (item.isImgType()) {
            ShufflePhotosActivity.openShuffleAll(activity, shuffleAllButton, shuffleAllIcon);
        } else if (item.isVidType()) {
            FlicksActivity.launchShuffleAll(activity, shuffleAllButton, shuffleAllIcon, item);
        }
    }

    private void showShuffleAllDialog(Folder item, ViewGroup shuffleAllButton, ImageView shuffleAllIcon, View v) {
        AppLog.debug("FolderListRecyclerAdapter", "show shuffle all");
        // Same flow as showShuffleFavDialog, with the "sf_all" key and color, and launchShuffleAll
        // as the callback.
        TipsUtil.showTip(activity,
                "sf_all",
                ColorUtil.getColorValue(activity, R.color.shuffle_all_color),
                CommunityMaterial.Icon3.cmd_shuffle,
                activity.getString(R.string.shuffle_all_label).replace("\n", " "),
                activity.getString(R.string.shuffle_description),
                () -> launchShuffleAll(item, shuffleAllButton, shuffleAllIcon)
        );
    }

    public void bindItem(FolderViewHolder holder, int position) {
        // Guards the range 0 to size - 1: with 5 folders, position 5 fails 5 > 4 and returns; with
        // an empty list size - 1 is -1, so every position returns.
        if (position < 0 || position > activity.getFolders().size() - 1) {
            return;
        }
        Folder item = (Folder) activity.getFolders().get(position);

        // The same type test used by getItemViewType decides whether the cell is bound as a
        // shuffle cell or a folder cell.
        if (getItemViewType(position) == 1) {
            bindShuffleFolder(holder, item);
        } else {
            bindFolder(holder, position, item);
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Ordinary cells come from the shared pre-filled pool, while shuffle cells are inflated
        // into the parent on demand.
        if (viewType != 1) {
            itemView = getViewPool().obtainView(activity.folderRecycler, getItemLayout(), 10);
        } else {
            itemView = LayoutInflater.from(activity).inflate(getShuffleLayout(), parent, false);
        }
        return new FolderViewHolder(itemView);
    }

    /**
     * Only calls through to the base recycling hook; no view state is reset here, so every reset
     * is done in bindFolder and updateSelection.
     */
    public void recycleViewHolder(FolderViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Wraps any cell view in a new holder to apply the selection overlay and check mark; the
     * entrance animation plays only when the feature check passes and the view is selected.
     */
    public void prepareHolder(View v, boolean isSelected) {
        FolderViewHolder holder = new FolderViewHolder(v);
        updateSelection(holder, isSelected);

        if (SystemUtil.isFeatureEnabled() && isSelected) {
            playEntranceAnimation(holder.checkBox);
        }
    }

    public void setClickListener(FolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The count and every bind read the activity's current folder list directly, so that list
        // must not change without notifying the adapter.
        return activity.getFolders().size();
    }

    @Override
    public int getItemViewType(int position) {
        Folder item = (Folder) activity.getFolders().get(position);

        // Type 1 marks the shuffle folder, and every other folder is type 0; onCreateViewHolder
        // and bindItem both rely on these two values.
        return (item.isShuffleFolder()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((FolderViewHolder) holder);
    }

    public Bitmap getThumbnailBitmap(View view) {
        // Returns the bitmap of the cell's thumbnail, or a placeholder colored thumb_stub.
        return UiUtil.getBitmapOrPlaceholder((ImageView) view.findViewById(R.id.v_thumb), R.color.thumb_stub);
    }

    public boolean isCardMode() {
        // viewMode is an Integer, so this comparison unboxes it; the same holds for the two mode
        // checks below.
        return viewMode == 2;
    }

    public boolean isSimpleMode() {
        return viewMode == 0;
    }

    public boolean isStackMode() {
        return viewMode == 1;
    }
}

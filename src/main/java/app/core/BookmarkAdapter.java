/*
 * Shows the host activity's bookmarks in a RecyclerView. Each row shows a bookmark's title and
 * URL. Tapping the row asks the host to open the URL, and the row's menu button pops up edit and
 * delete entries that call back into the host with the row's current position. The adapter keeps
 * no list of its own: the count and the items are read from host.getBookmarks() on every call, so
 * the host has to notify the adapter after it changes that list.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.BrowserExplorerBase;
import com.elrerex.app.privacygallery.model.Bookmark;

public class BookmarkAdapter extends RecyclerView.Adapter {

    private final BrowserExplorerBase host;

    public BookmarkAdapter(BrowserExplorerBase host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return host.getBookmarks().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The list is raw, so each element is cast here; an element that is not a Bookmark throws
        // ClassCastException on bind.
        final Bookmark bookmark = (Bookmark) host.getBookmarks().get(position);
        // The cast holds because onCreateViewHolder only ever builds BookmarkViewHolder.
        final BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
        viewHolder.title.setText(bookmark.title);
        viewHolder.subtitle.setText(bookmark.url);
        // The listeners are set again on every bind, so a recycled row drops the callbacks of the
        // bookmark it showed before.
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host serves as the popup's Context and v as its anchor.
                PopupMenu popup = new PopupMenu(host, v);
                // Item ids: 1 = edit, 2 = delete
                popup.getMenu().add(0, 1, 0, R.string.edit);
                // Order 1 places delete after edit, which has order 0.
                popup.getMenu().add(0, 2, 1, R.string.delete);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int id = item.getItemId();

                        switch (id) {
                            case 2:
                                // Reads the holder's position at click time rather than the
                                // bind-time position, which goes stale once rows above this one
                                // are added or removed.
                                host.deleteBookmarkAt(viewHolder.getAdapterPosition());
                                break;
                            case 1:
                                host.showEditDialog(viewHolder.getAdapterPosition());
                                break;
                        }
                        // Returns true even for an id not matched above, so the popup always
                        // treats the click as consumed.
                        return true;
                    }
                });
                popup.show();
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the bookmark captured at bind time, so a tap opens the URL the row was last
                // bound with.
                host.openUrl(bookmark.url);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = inflater.inflate(R.layout.browser_bookmark_item, parent, false);
        return new BookmarkViewHolder(itemView);
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView menu;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.v_bm_icon);
            title = itemView.findViewById(R.id.v_bm_title);
            subtitle = itemView.findViewById(R.id.v_bm_subtitle);
            menu = itemView.findViewById(R.id.v_bm_menu);
        }
    }
}

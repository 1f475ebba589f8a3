package decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid: every cell gets half the spacing on each side, and the
 * list gets the other half around its edges, so cells and edges are all {@code spacingPx} apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacingPx;
    private boolean paddingApplied;

    public SpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacingPx / 2;
        outRect.set(half, half, half, half);
        if (!paddingApplied && parent.getLayoutManager() instanceof GridLayoutManager) {
            paddingApplied = true;
            parent.setPadding(half, half, half, half);
            parent.setClipToPadding(false);
        }
    }
}

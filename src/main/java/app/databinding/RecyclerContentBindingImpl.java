/*
 * Applies a ThemeViewModel's theme as the background of a list screen's root layout and exposes
 * the screen's views through the parent class's fields. The constructor maps the inflated
 * hierarchy into 14 slots and wraps three included layouts in their own bindings when they are
 * present. It then requests a full rebind. setViewModel and invalidateAll mark bits in
 * mDirtyFlags, and executeBindings later takes and clears them under a lock before setting the
 * color.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.elrerex.app.privacygallery.R;

import viewmodel.ThemeViewModel;

public class RecyclerContentBindingImpl extends RecyclerContentBinding  {

    /**
     * IDs listed here land in slots 4 to 13. Slots 0 to 3 come from binding tags and cover the
     * root, toolbar, content frame and tabs include.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_sticky_msg, 4);
        sViewsWithIds.put(R.id.v_toolbar_shadow, 5);
        sViewsWithIds.put(R.id.statusBar_space, 6);
        sViewsWithIds.put(R.id.v_content_wrapper, 7);
        sViewsWithIds.put(R.id.v_recycler_view, 8);
        sViewsWithIds.put(R.id.v_no_items, 9);
        sViewsWithIds.put(R.id.v_no_items_txt, 10);
        sViewsWithIds.put(R.id.v_loading, 11);
        sViewsWithIds.put(R.id.v_progress, 12);
        sViewsWithIds.put(R.id.adview_wrapper, 13);
    }
    // views
    @Nullable
    private final TabsIncludeBinding mboundView2;

    public RecyclerContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 14-slot array from root, and the private constructor turns each slot
        // into a field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private RecyclerContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[13]
            , (android.view.View) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) bindings[12]
            , (com.elrerex.tool.widget.GridRecyclerView) bindings[8]
            , bindings[4] != null ? StickyMessageBinding.bind((View) bindings[4]) : null
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , bindings[5] != null ? ToolbarShadowBinding.bind((View) bindings[5]) : null
            );
        // Slot 3 is the tabs include. It is wrapped with TabsIncludeBinding.bind only when found,
        // which throws if its own children are missing, and kept privately because the parent
        // class has no field for it.
        this.mboundView2 = bindings[3] != null ? TabsIncludeBinding.bind((View) bindings[3]) : null;
        // Clears the tags of the tagged views once they have been mapped.
        this.rootLayout.setTag(null);
        this.contentFrame.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit, so the first pass paints the background even if no model is
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // ID 1 routes to setViewModel and returns true, and any other ID returns false. A value
        // that is not a ThemeViewModel throws ClassCastException.
        if (1 == variableId) {
            setViewModel((ThemeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed local fields there is nothing to react to, so this always returns
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ThemeViewModel ViewModel) {
        // The model is stored first, then bit 0x1 is marked and a pass is scheduled, so
        // executeBindings sees the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing together means bits set during the pass trigger a later pass
            // rather than being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // bool for sync (viewModel.theme == 1)
        boolean viewModel_theme1 = false;
        // The color depends only on theme == 1: theme 1 gives dk_bg1, while theme 0, a null model
        // or any other value gives bg_light.
        int viewModel_theme1_bgColor = 0;
        // viewModel
        ThemeViewModel viewModel = mViewModel;
        // viewModel.theme
        int viewModel_theme = 0;

        // Entered on a model change (0x1) or a full rebind (0x2); otherwise the background is left
        // as it is.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.theme
                    viewModel_theme = viewModel.theme;
                }
                // compare viewModel.theme with 1
                viewModel_theme1 = (viewModel_theme) == (1);
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModel_theme1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read (viewModel.theme) == (1) ? (R.color.dk_bg1) : (R.color.bg_light) as a color
                viewModel_theme1_bgColor = getColorFromResource(this.rootLayout, viewModel_theme1 ? com.elrerex.app.privacygallery.R.color.dk_bg1 : com.elrerex.app.privacygallery.R.color.bg_light);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The color int is converted to a drawable because the background setter takes a
            // Drawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, androidx.databinding.adapters.Converters.convertColorToDrawable(viewModel_theme1_bgColor));
        }
    }
    // dirty flags: 0x1L viewModel changed, 0x2L rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

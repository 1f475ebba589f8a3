/*
 * Connects a ThemeViewModel to the collapsing-header views. The constructor maps the inflated
 * views into a 15-slot array, and binding passes apply the model's theme color, content scrim and
 * overlay drawable, and shift two views up by half the header height. Pending work is tracked in
 * mDirtyFlags: setViewModel and invalidateAll set bits and request a rebind, and executeBindings
 * later reads and clears them under the same lock. Construction ends with invalidateAll, so the
 * first pass covers everything even before a model is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.elrerex.app.privacygallery.R;

import viewmodel.ThemeViewModel;

public class HeaderContentBindingImpl extends HeaderContentBinding  {

    /**
     * Maps layout IDs to slots 6 through 14 of the bindings array. Slots 0 to 5 are filled from
     * the views' binding tags instead, which is why those six views get their tags cleared in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_content, 6);
        sViewsWithIds.put(R.id.v_recycler_view, 7);
        sViewsWithIds.put(R.id.v_appbar, 8);
        sViewsWithIds.put(R.id.v_header_img, 9);
        sViewsWithIds.put(R.id.v_header_title, 10);
        sViewsWithIds.put(R.id.v_title, 11);
        sViewsWithIds.put(R.id.v_toolbar, 12);
        sViewsWithIds.put(R.id.v_toolbar_title, 13);
        sViewsWithIds.put(R.id.adview_wrapper, 14);
    }
    // views
    @NonNull
    private final View backgroundView;

    /**
     * mapBindings walks root and fills a 15-element array, which the private constructor then
     * casts slot by slot into fields.
     */
    public HeaderContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }
    private HeaderContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (com.elrerex.tool.widget.ForegroundImageView) bindings[9]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        // Slot 1 has no field in the parent class, so it is kept here as the view whose background
        // follows the theme.
        this.backgroundView = (android.view.View) bindings[1];
        // Clears the tags that were used to locate bound views once mapping is done.
        this.backgroundView.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.headerOverlay.setTag(null);
        this.progressBar.setTag(null);
        this.headerText.setTag(null);
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can be retrieved from the root later.
        setRootTag(root);
        // Sets the full-rebind bit 0x2, so the first pass also applies the header-height offsets.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites every bit, including the all-ones initial value, leaving only the
            // full-rebind bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, such as 0x1 left by setViewModel, means a binding pass is still
            // owed.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // ID 1 is the same ID setViewModel reports through notifyPropertyChanged. A value that is
        // not a ThemeViewModel throws ClassCastException, and any other ID is ignored and returns
        // false.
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
        // No local fields are observed (the parent received a count of 0), so this never triggers
        // a rebind and always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ThemeViewModel ViewModel) {
        // The model is stored before the bit is set, so the pass scheduled by requestRebind reads
        // the new value.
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
            // Snapshotting and clearing under the lock means a change arriving during this pass
            // sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // bool for sync (viewModel.theme == 1)
        boolean viewModel_theme1 = false;
        // Only a theme value of 1 selects dk_bg1; for example, a theme of 0 or 2 both resolve to
        // bg_light.
        int viewModel_theme1_bgColor = 0;
        // viewModel.contentScrim
        android.graphics.drawable.Drawable viewModel_contentScrim = null;
        // viewModel
        ThemeViewModel viewModel = mViewModel;
        // viewModel.theme
        int viewModel_theme = 0;
        // viewModel.headerOverlay
        android.graphics.drawable.Drawable viewModel_headerOverlay = null;

        // Runs when the model changed (0x1) or a full rebind is due (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model, theme stays 0 and both drawables stay null, so the background
                // uses bg_light and the scrim and overlay are cleared.
                if (viewModel != null) {
                    // read viewModel.headerOverlay
                    viewModel_headerOverlay = viewModel.getHeaderOverlay();
                    // read viewModel.theme
                    viewModel_theme = viewModel.theme;
                    // read viewModel.contentScrim
                    viewModel_contentScrim = viewModel.getContentScrim();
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
                viewModel_theme1_bgColor = getColorFromResource(this.backgroundView, viewModel_theme1 ? com.elrerex.app.privacygallery.R.color.dk_bg1 : com.elrerex.app.privacygallery.R.color.bg_light);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The resolved color int is wrapped as a drawable before being set as the background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.backgroundView, androidx.databinding.adapters.Converters.convertColorToDrawable(viewModel_theme1_bgColor));
            this.collapsingToolbar.setContentScrim(viewModel_contentScrim);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.headerOverlay, viewModel_headerOverlay);
        }
        // Applied only on a full rebind, not after setViewModel. For example, a header_height of
        // 200px moves the progress bar and header text up by 100px.
        if ((dirtyFlags & 0x2L) != 0 && getBuildSdkInt() >= 11) {
            // shift up by half the header height
            this.progressBar.setTranslationY(this.progressBar.getResources().getDimension(com.elrerex.app.privacygallery.R.dimen.header_height) * -0.5F);
            this.headerText.setTranslationY(this.headerText.getResources().getDimension(com.elrerex.app.privacygallery.R.dimen.header_height) * -0.5F);
        }
    }
    // dirty flags: 0x1L viewModel changed, 0x2L rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

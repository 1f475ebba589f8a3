/*
 * Declares typed references for a toolbar-and-list layout with loading and empty-state panels,
 * plus two nested include bindings. A concrete data-binding subclass fills all of them once
 * through the protected constructor. The theme view model is kept in mViewModel through
 * setViewModel, which RecyclerContentBindingImpl implements.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elrerex.tool.widget.GridRecyclerView;
import com.google.android.material.appbar.MaterialToolbar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import viewmodel.ThemeViewModel;

public abstract class RecyclerContentBinding extends ViewDataBinding {
  protected ThemeViewModel mViewModel;

  @NonNull
  public final LinearLayout adviewWrapper;

  @NonNull
  public final View statusBarSpace;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout contentWrapper;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final LinearLayout noItemsLayout;

  @NonNull
  public final TextView noItemsText;

  @NonNull
  public final SmoothProgressBar progressBar;

  @NonNull
  public final GridRecyclerView recyclerView;

  /**
   * Nullable because the subclass builds it only when the include's view was found during mapping,
   * so callers must check it before use.
   */
  @Nullable
  public final StickyMessageBinding stickyMessage;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Likewise null when its include view is absent from the mapped layout.
   */
  @Nullable
  public final ToolbarShadowBinding toolbarShadow;

  /**
   * Stores the references as given; the subclass supplies views already cast from its binding
   * array, plus include bindings that may be null.
   */
  protected RecyclerContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout adviewWrapper, View statusBarSpace, LinearLayout rootLayout,
      FrameLayout contentFrame, FrameLayout contentWrapper, LinearLayout loadingLayout,
      LinearLayout noItemsLayout, TextView noItemsText, SmoothProgressBar progressBar,
      GridRecyclerView recyclerView, StickyMessageBinding stickyMessage, MaterialToolbar toolbar,
      ToolbarShadowBinding toolbarShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adviewWrapper = adviewWrapper;
    this.statusBarSpace = statusBarSpace;
    this.rootLayout = rootLayout;
    this.contentFrame = contentFrame;
    this.contentWrapper = contentWrapper;
    this.loadingLayout = loadingLayout;
    this.noItemsLayout = noItemsLayout;
    this.noItemsText = noItemsText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.stickyMessage = stickyMessage;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  /**
   * Null is accepted; with no model, the root background falls back to the light color.
   */
  public abstract void setViewModel(@Nullable ThemeViewModel viewModel);
}

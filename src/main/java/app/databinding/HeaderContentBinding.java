/*
 * Declares the typed view fields and the theme view-model slot for a collapsing-header layout
 * driven by data binding. A concrete subclass, HeaderContentBindingImpl, maps the inflated views
 * and passes them once through the protected constructor. That subclass also implements
 * setViewModel, storing the model in mViewModel and scheduling a rebind that restyles the header.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elrerex.tool.widget.ForegroundImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import viewmodel.ThemeViewModel;

public abstract class HeaderContentBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setViewModel and read during each binding pass. It may be null, in
   * which case the bindings fall back to default colors and no drawables.
   */
  protected ThemeViewModel mViewModel;

  @NonNull
  public final LinearLayout adviewWrapper;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ForegroundImageView headerImage;

  @NonNull
  public final View headerOverlay;

  @NonNull
  public final LinearLayout headerTitleLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Hands the binding component, root and count of observed local fields to ViewDataBinding before
   * storing the views. The views arrive already cast from the subclass's binding array, and
   * nothing here checks them for null.
   */
  protected HeaderContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout adviewWrapper, ConstraintLayout rootLayout, AppBarLayout appBar,
      CollapsingToolbarLayout collapsingToolbar, FrameLayout contentFrame,
      ForegroundImageView headerImage, View headerOverlay, LinearLayout headerTitleLayout,
      ProgressBar progressBar, TextView headerText, RecyclerView recyclerView, TextView titleText,
      MaterialToolbar toolbar, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adviewWrapper = adviewWrapper;
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.contentFrame = contentFrame;
    this.headerImage = headerImage;
    this.headerOverlay = headerOverlay;
    this.headerTitleLayout = headerTitleLayout;
    this.progressBar = progressBar;
    this.headerText = headerText;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Implementations accept null; the model's theme and drawables are applied on the next binding
   * pass.
   */
  public abstract void setViewModel(@Nullable ThemeViewModel viewModel);
}

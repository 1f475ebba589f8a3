/*
 * Binds the views of the shuffle-photos activity layout, giving callers typed references after one
 * lookup pass. inflate creates R.layout.activity_shuffle_photos and passes its root to bind, which
 * checks six descendants by ID and throws on the first one absent. contentRoot is the root itself,
 * cast rather than looked up, so it and getRoot return the same view. All fields are final and set
 * once by the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.elrerex.app.privacygallery.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ShufflePhotosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adviewWrapper;

  /**
   * Shares its object with rootView; bind searches for no separate child here.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View viewBackground;

  @NonNull
  public final ViewPager2 viewPager;

  private ShufflePhotosBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adviewWrapper, @NonNull ConstraintLayout contentRoot,
      @NonNull ImageView logoImage, @NonNull LottieAnimationView progressBar,
      @NonNull MaterialToolbar toolbar, @NonNull View viewBackground,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.adviewWrapper = adviewWrapper;
    this.contentRoot = contentRoot;
    this.logoImage = logoImage;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.viewBackground = viewBackground;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShufflePhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always detaches the root and adds it manually only when asked, so the binding is
   * built for the inflated root. With attachToParent true, a null parent throws.
   */
  @NonNull
  public static ShufflePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_shuffle_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShufflePhotosBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // id keeps the last ID attempted, so breaking out leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.adview_wrapper;
      LinearLayout adviewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (adviewWrapper == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, which can happen only
      // after the adview_wrapper lookup has succeeded.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.logo;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.progressbar;
      LottieAnimationView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ShufflePhotosBinding((ConstraintLayout) rootView, adviewWrapper, contentRoot,
          logoImage, progressBar, toolbar, viewBackground, viewPager);
    }
    // The resource name replaces the raw integer, so the exception identifies the missing view,
    // such as the viewpager ID, by its full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

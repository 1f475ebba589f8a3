/*
 * Binds the views of the flicks activity layout so callers get typed references from a single
 * lookup pass. inflate creates the layout from R.layout.activity_flicks and hands the root to
 * bind, which looks up seven descendants by ID and throws on the first absent one. The content
 * root is not searched for: it is the root view itself, so contentRoot and getRoot return the same
 * object. Fields are final and set once, and nothing changes after construction.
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
import com.mikepenz.iconics.view.IconicsImageView;

public final class FlicksBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adviewWrapper;

  /**
   * Same object as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final IconicsImageView starButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View viewBackground;

  @NonNull
  public final ViewPager2 viewPager;

  private FlicksBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout adviewWrapper,
      @NonNull ConstraintLayout contentRoot, @NonNull ImageView logoImage,
      @NonNull LottieAnimationView progressBar, @NonNull IconicsImageView starButton,
      @NonNull MaterialToolbar toolbar, @NonNull View viewBackground,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.adviewWrapper = adviewWrapper;
    this.contentRoot = contentRoot;
    this.logoImage = logoImage;
    this.progressBar = progressBar;
    this.starButton = starButton;
    this.toolbar = toolbar;
    this.viewBackground = viewBackground;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlicksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root only on request, so the binding always wraps the inflated
   * root; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static FlicksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_flicks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlicksBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // id tracks the last ID tried, so a break reaches the error path carrying the missing view's
    // ID.
    missingId: {
      id = R.id.adview_wrapper;
      LinearLayout adviewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (adviewWrapper == null) {
        break missingId;
      }

      // Cast rather than lookup, done after the adview_wrapper check; a root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view error.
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

      id = R.id.star_btn;
      IconicsImageView starButton = ViewBindings.findChildViewById(rootView, id);
      if (starButton == null) {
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

      // The root is cast a second time, so the rootView and contentRoot arguments are the same
      // view.
      return new FlicksBinding((ConstraintLayout) rootView, adviewWrapper, contentRoot, logoImage,
          progressBar, starButton, toolbar, viewBackground, viewPager);
    }
    // The resource name replaces the raw integer; for example, a failed star_btn lookup is
    // reported by its package-qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the similar-images screen layout: bind looks up each required child by id and either
 * builds the binding or throws naming the first missing id. Both inflate overloads inflate without
 * attaching and then hand the root to bind, so a binding always wraps a fully checked tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.elrerex.app.privacygallery.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Holds the views of R.layout.similar_images_act. Every public field is non-null once bind
 * succeeds.
 */
public final class SimilarImagesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View contentLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ConstraintLayout topArea;

  @NonNull
  public final WebView webview;

  private SimilarImagesBinding(@NonNull LinearLayout rootView, @NonNull View contentLayout,
      @NonNull ProgressBar progress, @NonNull LinearLayout rootLayout,
      @NonNull MaterialToolbar toolbar, @NonNull ConstraintLayout topArea,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.progress = progress;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.topArea = topArea;
    this.webview = webview;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimilarImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes aren't resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimilarImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand afterwards; with attachToParent set, parent must not
    // be null.
    View root = inflater.inflate(R.layout.similar_images_act, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimilarImagesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Every break skips the return and falls to the throw, with id still holding the view that was
    // just tried, e.g. a missing webview reports its id/webview resource name.
    missingId: {
      id = R.id.content_layout;
      View contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // rootLayout is the root view itself.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_area;
      ConstraintLayout topArea = ViewBindings.findChildViewById(rootView, id);
      if (topArea == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new SimilarImagesBinding((LinearLayout) rootView, contentLayout, progress, rootLayout,
          toolbar, topArea, webview);
    }
    // getResourceName gives the full package:type/entry name, so the message shows which id was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

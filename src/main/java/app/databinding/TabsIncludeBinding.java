/*
 * Wraps an included tab-strip layout by finding its two required children by ID under a given
 * root. Only bind creates instances and no inflate is offered, so the root must come from a layout
 * already inflated elsewhere, such as the include mapped by RecyclerContentBindingImpl.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.elrerex.app.privacygallery.R;
import com.google.android.material.tabs.TabLayout;

public final class TabsIncludeBinding {
  /**
   * Stored as a plain View with no cast, so bind never fails on the root's type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View navUnreadView;

  @NonNull
  public final TabLayout tabLayout;

  private TabsIncludeBinding(@NonNull View rootView, @NonNull View navUnreadView,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.navUnreadView = navUnreadView;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public static TabsIncludeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // id holds the ID last tried, so a failed lookup breaks out with the right name for the error.
    missingId: {
      id = R.id.v_nav_unread;
      View navUnreadView = ViewBindings.findChildViewById(rootView, id);
      if (navUnreadView == null) {
        break missingId;
      }

      id = R.id.v_tabs;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new TabsIncludeBinding(rootView, navUnreadView, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

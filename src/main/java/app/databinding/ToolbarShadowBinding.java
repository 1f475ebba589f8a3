package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The toolbar shadow include (v_toolbar_shadow): a single view with no children to bind.
 */
public final class ToolbarShadowBinding {
  @NonNull
  private final View rootView;

  private ToolbarShadowBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarShadowBinding bind(@NonNull View rootView) {
    return new ToolbarShadowBinding(rootView);
  }
}

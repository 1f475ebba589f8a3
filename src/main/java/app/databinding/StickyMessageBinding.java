/*
 * Binds the sticky message include from a view already in place: bind checks the message text,
 * then the remove button, and throws naming the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.elrerex.app.privacygallery.R;

/**
 * Views of the sticky message include (v_sticky_msg): the message text and its remove button.
 */
public final class StickyMessageBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageButton removeBtn;

  private StickyMessageBinding(@NonNull View rootView, @NonNull TextView message,
      @NonNull ImageButton removeBtn) {
    this.rootView = rootView;
    this.message = message;
    this.removeBtn = removeBtn;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no inflate; the root comes from an included layout and is kept uncast, so any View
   * type works as root.
   */
  @NonNull
  public static StickyMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Message is checked first, so when both children are missing the message id is the one
      // reported.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.remove_btn;
      ImageButton removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      return new StickyMessageBinding(rootView, message, removeBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

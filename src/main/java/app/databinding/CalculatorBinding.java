/*
 * Holds typed references to every view the calculator layout needs, so callers reach them without
 * repeated lookups. An instance comes from inflate, which creates the layout and then delegates to
 * bind, or from bind on a view that is already inflated. bind searches 21 descendants by ID in a
 * fixed order and fails fast on the first absent one, so a half-built binding never exists. The
 * root is reachable only through getRoot, while each child is a public final field fixed at
 * construction. Instances keep no other state and are never updated after creation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.elrerex.app.privacygallery.R;
import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Every field is assigned once in the private constructor, which only bind calls, so all
 * references are non-null whenever an instance exists.
 */
public final class CalculatorBinding {
  /**
   * Private and typed as LinearLayout because bind casts the given root to that type; getRoot is
   * its only accessor.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by statusBar_space, the first ID bind checks, so a layout missing it reports this ID
   * even when later views are missing too.
   */
  @NonNull
  public final View statusBarSpace;

  /**
   * The twelve buttonNM fields pair with layout IDs of the form v_NM in bind; for example,
   * button41 is found by R.id.v_41.
   */
  @NonNull
  public final TextView button11;

  @NonNull
  public final TextView button12;

  @NonNull
  public final TextView button13;

  @NonNull
  public final TextView button21;

  @NonNull
  public final TextView button22;

  @NonNull
  public final TextView button23;

  @NonNull
  public final TextView button31;

  @NonNull
  public final TextView button32;

  @NonNull
  public final TextView button33;

  @NonNull
  public final TextView button41;

  @NonNull
  public final TextView button42;

  @NonNull
  public final TextView button43;

  /**
   * The only child typed as IconicsTextView; the generic lookup result is cast on assignment, so a
   * view of another type under v_del throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final IconicsTextView deleteButton;

  @NonNull
  public final TextView divideButton;

  /**
   * Both guidelines are looked up like the other children, so the layout must contain them or bind
   * throws.
   */
  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final Guideline verticalGuideline;

  @NonNull
  public final TextView minusButton;

  @NonNull
  public final TextView multiplyButton;

  @NonNull
  public final TextView outputText;

  @NonNull
  public final TextView plusButton;

  /**
   * Private, so instances come only from bind, after every argument has already been checked for
   * null.
   */
  private CalculatorBinding(@NonNull LinearLayout rootView, @NonNull View statusBarSpace,
      @NonNull TextView button11, @NonNull TextView button12, @NonNull TextView button13,
      @NonNull TextView button21, @NonNull TextView button22, @NonNull TextView button23,
      @NonNull TextView button31, @NonNull TextView button32, @NonNull TextView button33,
      @NonNull TextView button41, @NonNull TextView button42, @NonNull TextView button43,
      @NonNull IconicsTextView deleteButton, @NonNull TextView divideButton,
      @NonNull Guideline horizontalGuideline, @NonNull Guideline verticalGuideline,
      @NonNull TextView minusButton, @NonNull TextView multiplyButton,
      @NonNull TextView outputText, @NonNull TextView plusButton) {
    this.rootView = rootView;
    this.statusBarSpace = statusBarSpace;
    this.button11 = button11;
    this.button12 = button12;
    this.button13 = button13;
    this.button21 = button21;
    this.button22 = button22;
    this.button23 = button23;
    this.button31 = button31;
    this.button32 = button32;
    this.button33 = button33;
    this.button41 = button41;
    this.button42 = button42;
    this.button43 = button43;
    this.deleteButton = deleteButton;
    this.divideButton = divideButton;
    this.horizontalGuideline = horizontalGuideline;
    this.verticalGuideline = verticalGuideline;
    this.minusButton = minusButton;
    this.multiplyButton = multiplyButton;
    this.outputText = outputText;
    this.plusButton = plusButton;
  }

  /**
   * Returns the same LinearLayout that bind received; it is the view to hand to whatever hosts
   * this layout.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand that inflates with no parent, so the root is attached nowhere and gets no layout
   * params from a parent.
   */
  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach forced to false and calls addView itself. The parent still supplies
   * layout params during inflation, yet the returned binding wraps the inflated root rather than
   * the parent. When attachToParent is true, parent must be non-null or addView throws.
   */
  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalculatorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // The labeled block lets every failed lookup break to one shared error path. id always holds
    // the ID last tried, so after a break it names the missing view.
    missingId: {
      id = R.id.statusBar_space;
      View statusBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpace == null) {
        break missingId;
      }

      id = R.id.v_11;
      TextView button11 = ViewBindings.findChildViewById(rootView, id);
      if (button11 == null) {
        break missingId;
      }

      id = R.id.v_12;
      TextView button12 = ViewBindings.findChildViewById(rootView, id);
      if (button12 == null) {
        break missingId;
      }

      id = R.id.v_13;
      TextView button13 = ViewBindings.findChildViewById(rootView, id);
      if (button13 == null) {
        break missingId;
      }

      id = R.id.v_21;
      TextView button21 = ViewBindings.findChildViewById(rootView, id);
      if (button21 == null) {
        break missingId;
      }

      id = R.id.v_22;
      TextView button22 = ViewBindings.findChildViewById(rootView, id);
      if (button22 == null) {
        break missingId;
      }

      id = R.id.v_23;
      TextView button23 = ViewBindings.findChildViewById(rootView, id);
      if (button23 == null) {
        break missingId;
      }

      id = R.id.v_31;
      TextView button31 = ViewBindings.findChildViewById(rootView, id);
      if (button31 == null) {
        break missingId;
      }

      id = R.id.v_32;
      TextView button32 = ViewBindings.findChildViewById(rootView, id);
      if (button32 == null) {
        break missingId;
      }

      id = R.id.v_33;
      TextView button33 = ViewBindings.findChildViewById(rootView, id);
      if (button33 == null) {
        break missingId;
      }

      id = R.id.v_41;
      TextView button41 = ViewBindings.findChildViewById(rootView, id);
      if (button41 == null) {
        break missingId;
      }

      id = R.id.v_42;
      TextView button42 = ViewBindings.findChildViewById(rootView, id);
      if (button42 == null) {
        break missingId;
      }

      id = R.id.v_43;
      TextView button43 = ViewBindings.findChildViewById(rootView, id);
      if (button43 == null) {
        break missingId;
      }

      id = R.id.v_del;
      IconicsTextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.v_div;
      TextView divideButton = ViewBindings.findChildViewById(rootView, id);
      if (divideButton == null) {
        break missingId;
      }

      id = R.id.v_gd_horizontal_top;
      Guideline horizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.v_gd_vertical;
      Guideline verticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (verticalGuideline == null) {
        break missingId;
      }

      id = R.id.v_minus;
      TextView minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.v_mult;
      TextView multiplyButton = ViewBindings.findChildViewById(rootView, id);
      if (multiplyButton == null) {
        break missingId;
      }

      id = R.id.v_output;
      TextView outputText = ViewBindings.findChildViewById(rootView, id);
      if (outputText == null) {
        break missingId;
      }

      id = R.id.v_plus;
      TextView plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      // Reached only when all 21 lookups succeeded; the cast throws ClassCastException rather than
      // the missing-view error if the root is not a LinearLayout.
      return new CalculatorBinding((LinearLayout) rootView, statusBarSpace, button11, button12,
          button13, button21, button22, button23, button31, button32, button33, button41, button42,
          button43, deleteButton, divideButton, horizontalGuideline, verticalGuideline, minusButton,
          multiplyButton, outputText, plusButton);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so a missing
    // v_del is reported by name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view therefore fails at bind time instead of leaving a null
    // field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

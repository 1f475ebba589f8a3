/*
 * Collects dialog settings through chained setters and turns them into a Material alert dialog
 * with a colored header layout. build inflates the layout and shows or hides the icon, header
 * title, title, message, custom view and divider depending on what was set. It then picks a theme
 * overlay from the highlighted button, adds buttons only for non-empty labels and wraps the dialog
 * in a StyledDialog. Button tinting happens later through applyColors, after StyledDialog.show has
 * shown the dialog. The accent color starts as the theme's colorPrimary.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.elrerex.app.privacygallery.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.content.res.ResourcesCompat;

public class StyledDialogBuilder {
    public boolean cancelable;
    public CharSequence title;
    public CharSequence message;
    /**
     * Color int used for the header background and the button tints.
     */
    public int color;
    private View customView;
    public Drawable icon;
    public String headerTitle;
    public CharSequence negativeText;
    public CharSequence positiveText;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener neutralListener;
    private Context context;
    private boolean autoShow;
    public boolean showDivider;
    /**
     * Custom view padding, already in pixels.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Holds a DialogInterface button constant, or 0 for none; those constants are negative (-1,
     * -2, -3), so 0 never matches a button.
     */
    public int highlightedButton;

    public StyledDialogBuilder(Context context) {
        this.autoShow = false;
        this.color = -1;
        this.showDivider = false;
        this.cancelable = true;
        this.title = null;
        this.message = null;
        this.icon = null;
        this.headerTitle = null;
        this.negativeText = null;
        this.positiveText = null;
        this.neutralText = null;
        this.negativeListener = null;
        this.highlightedButton = 0;
        this.positiveListener = null;
        this.neutralListener = null;
        this.context = context;
        // Replaces the -1 assigned above with the theme's primary color.
        this.color = getPrimaryColor(context);
    }

    /**
     * Entry point StyledDialog.show uses once the dialog is on screen.
     */
    static void applyColors(StyledDialogBuilder builder, AlertDialog dialog) {
        builder.tintButtons(dialog);
    }

    private void tintButtons(AlertDialog dialog) {
        ColorStateList colors = ColorStateList.valueOf(this.color);
        // The highlighted button gets a background tint instead of a text color. A
        // highlightedButton of 0 means none is highlighted.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (which != this.highlightedButton) {
                // getButton gives null for a button that was never added because its label was
                // empty; such buttons are skipped.
                TextView button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(colors);
                }
            }
        }
        if (this.highlightedButton != 0) {
            View highlighted = dialog.getButton(this.highlightedButton);
            if (highlighted != null) {
                highlighted.setBackgroundTintList(colors);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 1.5 gives 7.5 +
     * 0.5 = 8, and 16 dp at density 2.625 gives 42.0 + 0.5, truncated to 42.
     */
    static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Resolves colorPrimary through the context's theme, following references to reach the final
     * value in typedValue.data.
     */
    static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    public StyledDialogBuilder setPositiveText(CharSequence text) {
        positiveText = text;
        return this;
    }

    public StyledDialogBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public StyledDialogBuilder setColorRes(int colorRes) {
        this.color = ContextCompat.getColor(this.context, colorRes);
        return this;
    }

    /**
     * The string is read from resources at once with the builder's context, so later locale or
     * resource changes do not affect it.
     */
    public StyledDialogBuilder setTitleRes(int resId) {
        return setTitle(context.getString(resId));
    }

    public StyledDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Builds a new dialog on every call.
     */
    public StyledDialog show() {
        return build().show();
    }

    public StyledDialogBuilder setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public StyledDialog build() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.style_dialog_header_icon, null);
        view.findViewById(R.id.md_styled_header_color).setBackgroundColor(this.color);
        ImageView imageView = view.findViewById(R.id.md_styled_header_pic);
        // The divider stays hidden unless setShowDivider(true) was called.
        int dividerVisibility = View.GONE;
        if (this.icon != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(this.icon);
        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView headerTitleView = view.findViewById(R.id.md_styled_header_title);
        // TextUtils.isEmpty treats null and "" alike, so either hides the view.
        if (!TextUtils.isEmpty(this.headerTitle)) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(this.headerTitle);
        } else {
            headerTitleView.setVisibility(View.GONE);
        }
        TextView titleView = view.findViewById(R.id.md_styled_dialog_title);
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        TextView messageView = view.findViewById(R.id.md_styled_dialog_description);
        if (!TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(this.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (customView != null) {
            ViewGroup customViewHolder = view.findViewById(R.id.md_styled_dialog_custom_view);
            customViewHolder.addView(customView);
            // Padding is in pixels: zero after setCustomView, converted from dp after
            // setCustomViewWithPadding.
            customViewHolder.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        View divider = view.findViewById(R.id.md_styled_dialog_divider);
        if (this.showDivider) {
            dividerVisibility = View.VISIBLE;
        }
        divider.setVisibility(dividerVisibility);
        // The theme overlay follows highlightedButton: the negative button uses the negative
        // overlay, the positive button the positive overlay, and any other value the default overlay.
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this.context, highlightedButton != DialogInterface.BUTTON_NEGATIVE ? highlightedButton != DialogInterface.BUTTON_POSITIVE ? R.style.ThemeOverlay_App_MaterialAlertDialog : R.style.ThemeOverlay_App_MaterialAlertDialog_PositiveButtonHighlighted : R.style.ThemeOverlay_App_MaterialAlertDialog_NegativeButtonHighlighted).setView(view);
        // A listener without a non-empty label is never attached, because the button itself is not
        // added.
        if (!TextUtils.isEmpty(this.positiveText)) {
            materialAlertDialogBuilder.setPositiveButton(this.positiveText, this.positiveListener);
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            materialAlertDialogBuilder.setNegativeButton(this.negativeText, this.negativeListener);
        }
        if (!TextUtils.isEmpty(this.neutralText)) {
            materialAlertDialogBuilder.setNeutralButton(this.neutralText, this.neutralListener);
        }
        materialAlertDialogBuilder.setCancelable(this.cancelable);
        AlertDialog dialog = materialAlertDialogBuilder.create();
        StyledDialog styledDialog = new StyledDialog();
        styledDialog.builder = this;
        styledDialog.dialog = dialog;
        // The view field receives the header ImageView, not the inflated root.
        styledDialog.view = imageView;
        return styledDialog;
    }

    public StyledDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public StyledDialogBuilder setNeutralListener(DialogInterface.OnClickListener listener) {
        this.neutralListener = listener;
        return this;
    }

    public StyledDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public StyledDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Also clears any padding set by an earlier setCustomViewWithPadding.
     */
    public StyledDialogBuilder setCustomView(View view) {
        this.customView = view;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.paddingTop = 0;
        this.paddingBottom = 0;
        return this;
    }

    /**
     * Arguments are in dp and follow View.setPadding's order: left, top, right, bottom.
     */
    public StyledDialogBuilder setCustomViewWithPadding(View view, int left, int top, int right, int bottom) {
        this.customView = view;
        this.paddingLeft = dpToPx(this.context, left);
        this.paddingRight = dpToPx(this.context, right);
        this.paddingTop = dpToPx(this.context, top);
        this.paddingBottom = dpToPx(this.context, bottom);
        return this;
    }

    public StyledDialogBuilder setMessageRes(int resId) {
        return setMessage(context.getString(resId));
    }

    public StyledDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public StyledDialogBuilder setHeaderTitleRes(int resId) {
        return setHeaderTitle(getString(resId));
    }

    public StyledDialogBuilder setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
        return this;
    }

    /**
     * build picks a special overlay only for the positive and negative constants; a neutral
     * highlight gets the default overlay, yet tintButtons still gives that button a background
     * tint instead of a text color.
     */
    public StyledDialogBuilder setHighlightedButton(int which) {
        this.highlightedButton = which;
        return this;
    }

    public StyledDialogBuilder highlightNegativeButton() {
        this.highlightedButton = DialogInterface.BUTTON_NEGATIVE;
        return this;
    }

    public StyledDialogBuilder highlightPositiveButton() {
        this.highlightedButton = DialogInterface.BUTTON_POSITIVE;
        return this;
    }

    public StyledDialogBuilder setIcon(Drawable drawable) {
        this.icon = drawable;
        return this;
    }

    /**
     * The Integer is unboxed, so null throws NullPointerException; the drawable is loaded with no
     * theme.
     */
    public StyledDialogBuilder setIconRes(Integer resId) {
        this.icon = ResourcesCompat.getDrawable(this.context.getResources(), resId, null);
        return this;
    }

    public StyledDialogBuilder setNegativeTextRes(int resId) {
        return setNegativeText(context.getString(resId));
    }

    public StyledDialogBuilder setNegativeText(CharSequence text) {
        negativeText = text;
        return this;
    }

    public StyledDialogBuilder setNeutralTextRes(int resId) {
        return setNeutralText(context.getString(resId));
    }

    public StyledDialogBuilder setNeutralText(CharSequence text) {
        neutralText = text;
        return this;
    }

    public StyledDialogBuilder setPositiveTextRes(int resId) {
        return setPositiveText(context.getString(resId));
    }
}

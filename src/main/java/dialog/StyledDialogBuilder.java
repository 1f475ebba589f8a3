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

/**
 * This builds a MaterialAlertDialog with a custom header view. Button colors are applied only
 * after the dialog is shown.
 */
public class StyledDialogBuilder {
    public boolean cancelable;
    public CharSequence title;
    public CharSequence message;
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
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    public int highlightedButton;

    public StyledDialogBuilder(Context context) {
        this.autoShow = false;
        // This is overwritten below with the theme color.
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
        // setColor or setColorRes can replace this theme color.
        this.color = getPrimaryColor(context);
    }

    static void applyColors(StyledDialogBuilder styledDialogBuilder, AlertDialog dialog) {
        styledDialogBuilder.tintButtons(dialog);
    }

    /**
     * getButton returns null for a button that was not added, hence the null checks. This must run
     * after show() so that the buttons exist.
     */
    private void tintButtons(AlertDialog dialog) {
        ColorStateList colors = ColorStateList.valueOf(this.color);
        // The values -1, -2 and -3 are the positive, negative and neutral buttons. The highlighted
        // button gets a background tint instead of a text color. A highlightedButton of 0 means
        // none is highlighted.
        for (int i : new int[]{-1, -2, -3}) {
            if (i != this.highlightedButton) {
                TextView button = dialog.getButton(i);
                if (button != null) {
                    button.setTextColor(colors);
                }
            }
        }
        int i2 = this.highlightedButton;
        if (i2 != 0) {
            View highlighted = dialog.getButton(i2);
            if (highlighted != null) {
                highlighted.setBackgroundTintList(colors);
            }
        }
    }

    /**
     * This converts dp to pixels, rounded by adding 0.5 before truncation. For example, 3 dp at
     * density 1.5 gives 4.5 + 0.5, which is 5 px.
     */
    static int dpToPx(Context context, int i) {
        return (int) (((float) i) * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // If the theme lacks this attribute, the TypedValue keeps its default data and 0 is
        // returned.
        context.getTheme().resolveAttribute(16843827, typedValue, true);
        return typedValue.data;
    }

    private String getString(int i) {
        return context.getString(i);
    }

    public StyledDialogBuilder setPositiveText(CharSequence charSequence) {
        positiveText = charSequence;
        return this;
    }

    public StyledDialogBuilder setColor(int i) {
        color = i;
        return this;
    }

    public StyledDialogBuilder setColorRes(int i) {
        this.color = ContextCompat.getColor(this.context, i);
        return this;
    }

    public StyledDialogBuilder setTitleRes(int i) {
        return setTitle(context.getString(i));
    }

    public StyledDialogBuilder setTitle(String str) {
        title = str;
        return this;
    }

    /**
     * Each call builds and shows a new dialog.
     */
    public StyledDialog show() {
        return build().show();
    }

    public StyledDialogBuilder setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public StyledDialog build() {
        // A null parent lets the dialog supply the layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.style_dialog_header_icon, (ViewGroup) null);
        view.findViewById(R.id.md_styled_header_color).setBackgroundColor(this.color);
        ImageView imageView = (ImageView) view.findViewById(R.id.md_styled_header_pic);
        // i holds the divider visibility. 8 is View.GONE and 0 is View.VISIBLE.
        int i = 8;
        if (this.icon != null) {
            imageView.setVisibility(0);
            imageView.setImageDrawable(this.icon);
        } else {
            imageView.setVisibility(8);
        }
        TextView textView = (TextView) view.findViewById(R.id.md_styled_header_title);
        if (!TextUtils.isEmpty(this.headerTitle)) {
            textView.setVisibility(0);
            textView.setText(this.headerTitle);
        } else {
            textView.setVisibility(8);
        }
        TextView textView2 = (TextView) view.findViewById(R.id.md_styled_dialog_title);
        if (!TextUtils.isEmpty(this.title)) {
            textView2.setVisibility(0);
            textView2.setText(this.title);
        } else {
            textView2.setVisibility(8);
        }
        TextView textView3 = (TextView) view.findViewById(R.id.md_styled_dialog_description);
        if (!TextUtils.isEmpty(this.message)) {
            textView3.setVisibility(0);
            textView3.setText(this.message);
        } else {
            textView3.setVisibility(8);
        }
        // The same custom view can be attached only once. A second build() with it fails because
        // the view already has a parent.
        if (customView != null) {
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.md_styled_dialog_custom_view);
            viewGroup.addView(customView);
            viewGroup.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        View divider = view.findViewById(R.id.md_styled_dialog_divider);
        if (this.showDivider) {
            i = 0;
        }
        divider.setVisibility(i);
        int i2 = this.highlightedButton;
        // The theme overlay follows highlightedButton: -2 uses the negative overlay, -1 the
        // positive overlay, and any other value the default overlay.
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this.context, i2 != -2 ? i2 != -1 ? R.style.ThemeOverlay_App_MaterialAlertDialog : R.style.ThemeOverlay_App_MaterialAlertDialog_PositiveButtonHighlighted : R.style.ThemeOverlay_App_MaterialAlertDialog_NegativeButtonHighlighted).setView(view);
        // A button whose text is null or empty is not added, and its listener is ignored.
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
        // view holds the header icon ImageView, not the root view.
        styledDialog.view = imageView;
        return styledDialog;
    }

    public StyledDialogBuilder setNegativeListener(DialogInterface.OnClickListener onClickListener) {
        this.negativeListener = onClickListener;
        return this;
    }

    public StyledDialogBuilder setNeutralListener(DialogInterface.OnClickListener onClickListener) {
        this.neutralListener = onClickListener;
        return this;
    }

    public StyledDialogBuilder setPositiveListener(DialogInterface.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
        return this;
    }

    public StyledDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * This resets the padding to zero, clearing any earlier padded call.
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
     * The arguments are in dp, in the order left, top, right, bottom.
     */
    public StyledDialogBuilder setCustomViewWithPadding(View view, int i, int i2, int i3, int i4) {
        this.customView = view;
        this.paddingLeft = dpToPx(this.context, i);
        this.paddingRight = dpToPx(this.context, i3);
        this.paddingTop = dpToPx(this.context, i2);
        this.paddingBottom = dpToPx(this.context, i4);
        return this;
    }

    public StyledDialogBuilder setMessageRes(int i) {
        return setMessage(context.getString(i));
    }

    public StyledDialogBuilder setMessage(CharSequence charSequence) {
        message = charSequence;
        return this;
    }

    public StyledDialogBuilder setHeaderTitleRes(int i) {
        return setHeaderTitle(getString(i));
    }

    public StyledDialogBuilder setHeaderTitle(String str) {
        this.headerTitle = str;
        return this;
    }

    public StyledDialogBuilder setHighlightedButton(int i) {
        this.highlightedButton = i;
        return this;
    }

    public StyledDialogBuilder highlightNegativeButton() {
        this.highlightedButton = -2;
        return this;
    }

    public StyledDialogBuilder highlightPositiveButton() {
        this.highlightedButton = -1;
        return this;
    }

    public StyledDialogBuilder setIcon(Drawable drawable) {
        this.icon = drawable;
        return this;
    }

    public StyledDialogBuilder setIconRes(Integer num) {
        this.icon = ResourcesCompat.getDrawable(this.context.getResources(), num, null);
        return this;
    }

    public StyledDialogBuilder setNegativeTextRes(int i) {
        return setNegativeText(context.getString(i));
    }

    public StyledDialogBuilder setNegativeText(CharSequence charSequence) {
        negativeText = charSequence;
        return this;
    }

    public StyledDialogBuilder setNeutralTextRes(int i) {
        return setNeutralText(context.getString(i));
    }

    public StyledDialogBuilder setNeutralText(CharSequence charSequence) {
        neutralText = charSequence;
        return this;
    }

    public StyledDialogBuilder setPositiveTextRes(int i) {
        return setPositiveText(context.getString(i));
    }
}

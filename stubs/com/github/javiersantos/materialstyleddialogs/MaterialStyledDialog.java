// Stand-in for com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog (MaterialStyledDialogs,
// JitPack only, in the fork the app used: setDialogRoundCorner, setHighlightBtn, setIconLottieRaw,
// showIfOkay): a dialog with a coloured header (icon, header picture or Lottie animation), a title,
// a description, a custom view and up to three buttons, built here on MaterialAlertDialogBuilder with
// the app's style_dialog_header_icon layout. Button callbacks get this dialog and the button's
// material-dialogs DialogAction.
package com.github.javiersantos.materialstyleddialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.airbnb.lottie.LottieAnimationView;
import com.elrerex.app.privacygallery.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MaterialStyledDialog {

    /** Called when a button is pressed; with autoDismiss on, the dialog is dismissed afterwards. */
    public interface SingleButtonCallback {
        void onClick(MaterialStyledDialog dialog, DialogAction which);
    }

    private final Builder builder;
    private final AlertDialog dialog;
    private final ImageView iconView;
    private final LottieAnimationView lottieView;

    private MaterialStyledDialog(Builder builder, AlertDialog dialog, ImageView iconView, LottieAnimationView lottieView) {
        this.builder = builder;
        this.dialog = dialog;
        this.iconView = iconView;
        this.lottieView = lottieView;
    }

    public Builder getBuilder() {
        return builder;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
        // The buttons exist once the dialog is shown.
        onShown();
    }

    /**
     * Shows the dialog unless its activity is finishing or destroyed (showing then would leak a
     * window). Returns whether it was shown.
     */
    public boolean showIfOkay() {
        Context context = builder.context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        show();
        return true;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void onShown() {
        bindButton(DialogInterface.BUTTON_POSITIVE, DialogAction.POSITIVE, builder.positiveCallback);
        bindButton(DialogInterface.BUTTON_NEGATIVE, DialogAction.NEGATIVE, builder.negativeCallback);
        bindButton(DialogInterface.BUTTON_NEUTRAL, DialogAction.NEUTRAL, builder.neutralCallback);
        if (builder.iconAnimation) {
            if (iconView.getVisibility() == View.VISIBLE) {
                iconView.setScaleX(0f);
                iconView.setScaleY(0f);
                iconView.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
            }
            if (lottieView.getVisibility() == View.VISIBLE) {
                lottieView.playAnimation();
            }
        } else if (lottieView.getVisibility() == View.VISIBLE) {
            lottieView.setProgress(1f);
        }
    }

    private void bindButton(int which, DialogAction action, SingleButtonCallback callback) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        ColorStateList color = ColorStateList.valueOf(builder.headerColor);
        if (action == builder.highlightedButton) {
            button.setBackgroundTintList(color);
        } else {
            button.setTextColor(color);
        }
        // Set here, not through the AlertDialog builder, so that the dialog stays open when
        // autoDismiss is off.
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(this, action);
            }
            if (builder.autoDismiss) {
                dialog.dismiss();
            }
        });
    }

    public static class Builder {
        final Context context;
        private CharSequence title;
        private CharSequence description;
        private Drawable icon;
        private Drawable headerDrawable;
        int headerColor;
        private int lottieRawRes;
        boolean iconAnimation = true;
        private boolean dialogAnimation = false;
        private boolean divider = false;
        private boolean roundCorner = false;
        private View customView;
        private int customPaddingLeft;
        private int customPaddingTop;
        private int customPaddingRight;
        private int customPaddingBottom;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        SingleButtonCallback positiveCallback;
        SingleButtonCallback negativeCallback;
        SingleButtonCallback neutralCallback;
        DialogAction highlightedButton;
        private boolean cancelable = true;
        boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
            this.headerColor = value.data;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            return setDescription(context.getString(descriptionRes));
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIcon(Integer iconRes) {
            this.icon = ContextCompat.getDrawable(context, iconRes);
            return this;
        }

        public Builder setIconLottieRaw(int rawRes) {
            this.lottieRawRes = rawRes;
            return this;
        }

        public Builder setHeaderDrawable(Drawable drawable) {
            this.headerDrawable = drawable;
            return this;
        }

        public Builder setHeaderDrawable(Integer drawableRes) {
            this.headerDrawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        /** The header colour, from a colour resource. */
        public Builder setHeaderColor(int colorRes) {
            this.headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder withIconAnimation(Boolean withAnimation) {
            this.iconAnimation = withAnimation;
            return this;
        }

        public Builder withDialogAnimation(Boolean withAnimation) {
            this.dialogAnimation = withAnimation;
            return this;
        }

        public Builder withDivider(Boolean withDivider) {
            this.divider = withDivider;
            return this;
        }

        public Builder setDialogRoundCorner(Boolean roundCorner) {
            this.roundCorner = roundCorner;
            return this;
        }

        public Builder setCustomView(View customView) {
            return setCustomView(customView, 0, 0, 0, 0);
        }

        /** The padding values are in dp: left, top, right, bottom. */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.customPaddingLeft = dpToPx(left);
            this.customPaddingTop = dpToPx(top);
            this.customPaddingRight = dpToPx(right);
            this.customPaddingBottom = dpToPx(bottom);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            return setPositiveText(context.getString(textRes));
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            return setNegativeText(context.getString(textRes));
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNeutralText(int textRes) {
            return setNeutralText(context.getString(textRes));
        }

        public Builder setNeutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.neutralCallback = callback;
            return this;
        }

        /** The button drawn filled in the header colour; the others get the colour as text colour. */
        public Builder setHighlightBtn(DialogAction action) {
            this.highlightedButton = action;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** With false, pressing a button runs its callback and leaves the dialog open. */
        public Builder autoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialStyledDialog build() {
            View view = LayoutInflater.from(context).inflate(R.layout.style_dialog_header_icon, (ViewGroup) null);
            View header = view.findViewById(R.id.md_styled_header_color);
            header.setBackgroundColor(headerColor);
            if (roundCorner) {
                final float radius = dpToPx(28);
                header.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View v, Outline outline) {
                        // Only the top corners are rounded: the rectangle reaches below the view.
                        outline.setRoundRect(0, 0, v.getWidth(), (int) (v.getHeight() + radius), radius);
                    }
                });
                header.setClipToOutline(true);
            }
            ImageView headerPicture = view.findViewById(R.id.md_styled_header);
            if (headerDrawable != null) {
                headerPicture.setVisibility(View.VISIBLE);
                headerPicture.setImageDrawable(headerDrawable);
            }
            ImageView iconView = view.findViewById(R.id.md_styled_header_pic);
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            LottieAnimationView lottieView = view.findViewById(R.id.md_styled_header_lottie);
            if (lottieRawRes != 0) {
                lottieView.setVisibility(View.VISIBLE);
                lottieView.setAnimation(lottieRawRes);
            }
            view.findViewById(R.id.md_styled_header_title).setVisibility(View.GONE);
            TextView titleView = view.findViewById(R.id.md_styled_dialog_title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            TextView descriptionView = view.findViewById(R.id.md_styled_dialog_description);
            descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            descriptionView.setText(description);
            if (customView != null) {
                ViewGroup customFrame = view.findViewById(R.id.md_styled_dialog_custom_view);
                customFrame.addView(customView);
                customFrame.setPadding(customPaddingLeft, customPaddingTop, customPaddingRight, customPaddingBottom);
            }
            view.findViewById(R.id.md_styled_dialog_divider).setVisibility(divider ? View.VISIBLE : View.GONE);

            int overlay = highlightedButton == DialogAction.POSITIVE
                    ? R.style.ThemeOverlay_App_MaterialAlertDialog_PositiveButtonHighlighted
                    : highlightedButton == DialogAction.NEGATIVE
                    ? R.style.ThemeOverlay_App_MaterialAlertDialog_NegativeButtonHighlighted
                    : R.style.ThemeOverlay_App_MaterialAlertDialog;
            MaterialAlertDialogBuilder materialBuilder = new MaterialAlertDialogBuilder(context, overlay).setView(view);
            // The buttons get their click handling once shown (see bindButton).
            if (!TextUtils.isEmpty(positiveText)) {
                materialBuilder.setPositiveButton(positiveText, null);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                materialBuilder.setNegativeButton(negativeText, null);
            }
            if (!TextUtils.isEmpty(neutralText)) {
                materialBuilder.setNeutralButton(neutralText, null);
            }
            materialBuilder.setCancelable(cancelable);
            AlertDialog alertDialog = materialBuilder.create();
            if (dialogAnimation && alertDialog.getWindow() != null) {
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.MaterialStyledDialogs_DialogAnimation;
            }
            return new MaterialStyledDialog(this, alertDialog, iconView, lottieView);
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog styledDialog = build();
            styledDialog.show();
            return styledDialog;
        }

        private int dpToPx(int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}

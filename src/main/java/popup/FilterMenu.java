/*
 * Shows a popup menu built from options collected by its Builder. Each show() creates a fresh
 * vertical layout and PopupWindow and wires every option's view to report its index to the
 * listener. Offsets set beforehand shift the popup from the anchor, or from the window's top-end
 * corner when there is no anchor. dismiss() runs the optional fade-out before closing and does
 * nothing when no menu is open.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import popupanim.FadeAnimator;

/**
 * A small popup menu under an anchor view (e.g. a toolbar action), listing option views from top to
 * bottom. A tap reports the option's position to the listener and closes the menu when the option
 * says so.
 */
public class FilterMenu {
    private final Activity activity;
    private final View anchor;
    private final List<MenuOption> options;
    private final OnOptionClickListener listener;
    private final FadeAnimator animator;
    private int offsetX;
    private int offsetY;
    /**
     * Replaced on every show(); dismiss() acts on the most recent window and layout.
     */
    private PopupWindow window;
    private LinearLayout content;

    FilterMenu(Builder b) {
        this.activity = b.activity;
        this.anchor = b.anchor;
        // Copied, so options added to the Builder after build() leave this menu unchanged.
        this.options = new ArrayList<>(b.options);
        this.listener = b.listener;
        this.animator = b.animator;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void show() {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < options.size(); i++) {
            MenuOption option = options.get(i);
            View view = option.getView(activity);
            // An option's view may still be in the layout from an earlier show(). A view can have
            // only one parent, so addView would throw without this detach.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Positions follow the order of addOption calls, so the third option reports 2.
            final int position = i;
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionClick(v, position);
                }
                if (option.isCloseOnClick()) {
                    dismiss();
                }
            });
            content.addView(view);
        }
        // The last argument makes the popup focusable, so it takes touches and the back key.
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with outside touches, so a tap outside the popup can close
        // it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        if (anchor != null) {
            window.showAsDropDown(anchor, offsetX, offsetY);
        } else {
            // Here the offsets are negated, while the anchored case passes them unchanged.
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, -offsetX, -offsetY);
        }
        if (animator != null) {
            animator.animateIn(content);
        }
    }

    public void dismiss() {
        // Returns when there is nothing to close: before the first show() or after the popup has
        // gone.
        if (window == null || !window.isShowing()) {
            return;
        }
        // Captured, so the fade-out's end action closes this popup even if a later show() replaces
        // the window field.
        PopupWindow w = window;
        if (animator != null) {
            animator.animateOut(content, w::dismiss);
        } else {
            w.dismiss();
        }
    }

    /**
     * Collects the activity, anchor, options, listener and animator; options keep the order in
     * which they were added.
     */
    public static class Builder {
        final Activity activity;
        final View anchor;
        final List<MenuOption> options = new ArrayList<>();
        OnOptionClickListener listener;
        FadeAnimator animator;

        public Builder(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        public Builder addOption(MenuOption option) {
            options.add(option);
            return this;
        }

        public Builder setListener(OnOptionClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAnimation(FadeAnimator animator) {
            this.animator = animator;
            return this;
        }

        public FilterMenu build() {
            return new FilterMenu(this);
        }
    }
}

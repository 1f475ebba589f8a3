/*
 * Builds a short-lived banner message from a layout, tints it with a Style's background, and sets
 * its display time; show() hands it to the AppMsgManager queue of its activity. The public
 * factories all end in create with floating set to true, so those banners are attached to a parent
 * view when shown and counted as showing while attached. The manager reads the package-level
 * fields for animations and priority and fills in default fades when these are null.
 */
package app.notice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrerex.app.privacygallery.R;

public class AppMsg {

    /**
     * Durations are milliseconds that the manager uses as the delay before it hides the banner, so
     * ALERT stays 5000 ms while CONFIRM and INFO stay 3000 ms.
     */
    public static final Style ALERT = new Style(5000, R.color.alert);
    public static final Style CONFIRM = new Style(3000, R.color.confirm);
    public static final Style INFO = new Style(3000, R.color.info);
    /**
     * Overwritten by create from the Style; the manager treats a value of -1 as "show until
     * cancelled".
     */
    private int duration = 3000;
    private boolean floating;
    Animation inAnimation;
    private ViewGroup.LayoutParams layoutParams;
    Animation outAnimation;
    private ViewGroup parent;
    /**
     * Higher values show first, because the manager's comparator sorts in descending order.
     */
    int priority = 0;
    private View view;
    private final Activity activity;

    public static class Style {

        private final int background;
        private final int duration;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Style)) {
                return false;
            }
            Style other = (Style) o;
            if (other.duration == this.duration && other.background == this.background) {
                return true;
            }
            return false;
        }
    }

    public AppMsg(Activity context) {
        this.activity = context;
    }

    public static AppMsg makeTextRes(Activity context, int resId, Style style) {
        // getText keeps any styling in the string resource, whereas getString would drop it.
        return makeText(context, context.getResources().getText(resId), style);
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        return makeTextWithLayout(context, text, style, R.layout.app_msg);
    }

    public static AppMsg makeTextWithLayout(Activity context, CharSequence text, Style style, int layoutResId) {
        // Inflating with a null root drops the XML root's layout params; getLayoutParams or
        // setGravity supplies them instead.
        return makeWithView(context, text, style,
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResId, null),
                true);
    }

    private static AppMsg makeWithView(Activity context, CharSequence text, Style style, View v,
        boolean floating) {
        return create(context, text, style, v, floating, 0.0f);
    }

    private static AppMsg create(Activity context, CharSequence text, Style style, View view,
        boolean floating, float textSize) {
        AppMsg result = new AppMsg(context);
        // background is a resource id, such as R.color.alert, not a color value.
        view.setBackgroundResource(style.background);
        // The layout has to contain a TextView with id android.R.id.message; otherwise tv is null
        // and setText throws.
        TextView tv = view.findViewById(android.R.id.message);
        // makeWithView always passes 0, so the text size set in the layout stays.
        if (textSize > 0.0f) {
            tv.setTextSize(textSize);
        }
        tv.setText(text);
        result.view = view;
        result.duration = style.duration;
        result.floating = floating;
        return result;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public int getDuration() {
        return this.duration;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        if (this.layoutParams == null) {
            // Created once on first call: full width, wrapped height.
            this.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this.layoutParams;
    }

    public ViewGroup getParent() {
        return this.parent;
    }

    public View getView() {
        return this.view;
    }

    public boolean isFloating() {
        return this.floating;
    }

    public boolean isShowing() {
        if (this.floating) {
            // A floating banner counts as showing only while its view has a parent; a null view
            // also reads as not showing.
            return (this.view == null || this.view.getParent() == null) ? false : true;
        }
        // The non-floating path checks only visibility and assumes view is non-null.
        return this.view.getVisibility() == View.VISIBLE;
    }

    public AppMsg setGravity(int gravity) {
        // Replaces any earlier params; FrameLayout params carry the gravity, which a FrameLayout
        // parent applies.
        this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        return this;
    }

    public void show() {
        // Only queues the banner; it appears later, when the manager's handler processes its
        // messages.
        AppMsgManager.getManager(this.activity).enqueue(this);
    }
}

/*
 * Shows a transient message bar from the activity layout. showSticky sets its text and remove
 * action, fades it in over 300 ms, and ShowStickyListener fades it out after the given delay. The
 * remove button fades it out at once over 400 ms and then calls the supplied listener.
 */
package app.bean;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrerex.app.privacygallery.R;

import app.ui.ThreadUtil;

public abstract class StickyMessageController {

    Activity activity;

    private void hideAfterDelay(final View v, final long hideDelay) {
        ThreadUtil.runSafely(() -> animateHide(v, hideDelay));
    }

    private void animateHide(final View v, final long hideDelay) {
        v.animate().alpha(0.0f).setDuration(400)
                .setListener(new HideOnEndListener(this, v))
                .setStartDelay(hideDelay).start();
    }

    private void dismissAndNotify(final View v, final View.OnClickListener listener, final View removeBtn) {
        hideAfterDelay(v, 0);
        if (listener != null) {
            // The listener receives the remove button as the clicked view.
            listener.onClick(removeBtn);
        }
    }

    public void showSticky(CharSequence text, final long hideDelay, final View.OnClickListener onRemoveListener) {
        final View v = this.activity.findViewById(R.id.v_sticky_msg);
        // Does nothing if the current layout has no sticky message view.
        if (v != null) {
            v.setClickable(true);
            ((TextView) v.findViewById(R.id.message)).setText(text);
            ImageButton removeBtn = v.findViewById(R.id.remove_btn);
            removeBtn.setOnClickListener(btn -> dismissAndNotify(v, onRemoveListener, btn));
            // When the bar is already visible, only the text and remove action change; the fade-in
            // and its hide timer are not restarted.
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                v.clearAnimation();
                v.setAlpha(0.0f);
                v.animate().alpha(1.0f).setDuration(300)
                        .setListener(new ShowStickyListener(this, v, hideDelay)).start();
            }
        }
    }

}

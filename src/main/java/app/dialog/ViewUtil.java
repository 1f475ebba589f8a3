package app.dialog;

import android.view.View;

/**
 * View look-ups for list rows.
 */
public abstract class ViewUtil {

    public static View findView(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }
}

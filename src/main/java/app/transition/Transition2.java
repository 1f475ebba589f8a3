package app.transition;

import android.graphics.drawable.Drawable;

public interface Transition2 {

    /**
     * Shows the given data on the view behind the adapter; returns whether a transition was applied.
     */
    boolean transition(Object data, ViewAdapter adapter);

    /**
     * Lets a transition read and replace the view's drawable without depending on a concrete view
     * type.
     */
    interface ViewAdapter {
        /**
         * Returns the drawable currently in the view, or {@code null} if there is none.
         */
        Drawable getDrawable();

        /** Sets the drawable in the view. */
        void setDrawable(Drawable drawable);
    }
}

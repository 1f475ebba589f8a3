package popup;

import android.content.Context;
import android.view.View;

/** One option of a {@link FilterMenu}. */
public abstract class MenuOption {
    private boolean closeOnClick;

    /** Whether tapping this option also closes the menu. */
    public void setCloseOnClick(boolean closeOnClick) {
        this.closeOnClick = closeOnClick;
    }

    public boolean isCloseOnClick() {
        return closeOnClick;
    }

    /** The view shown for this option. */
    public abstract View getView(Context context);
}

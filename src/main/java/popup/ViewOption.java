package popup;

import android.content.Context;
import android.view.View;

/** A {@link MenuOption} shown as a ready-made view. */
public class ViewOption extends MenuOption {
    private final View view;

    public ViewOption(View view) {
        this.view = view;
    }

    @Override
    public View getView(Context context) {
        return view;
    }
}

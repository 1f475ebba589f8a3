package popup;

import android.view.View;

/** Told which option of a {@link FilterMenu} was tapped: its view and its position (order added). */
public interface OnOptionClickListener {
    void onOptionClick(View view, int position);
}

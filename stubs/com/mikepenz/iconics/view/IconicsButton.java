// Stand-in for com.mikepenz.iconics.view.IconicsButton (iconics-views, not served): a Button whose
// text may hold icon markup such as "{cmd-crown}", drawn with the registered Iconics fonts
// (iconics-core's Iconics.Builder).
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class IconicsButton extends AppCompatButton {
    public IconicsButton(Context context) {
        super(context);
        applyIcons();
    }

    public IconicsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIcons();
    }

    public IconicsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIcons();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        applyIcons();
    }

    private void applyIcons() {
        IconicsTextView.applyIcons(this);
    }
}

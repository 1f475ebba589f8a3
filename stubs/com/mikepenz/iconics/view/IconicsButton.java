// Stand-in for com.mikepenz.iconics.view.IconicsButton (iconics-views, not served): a Button whose
// text may hold icon markup such as "{cmd-crown}", drawn with the registered Iconics fonts
// (iconics-core's Iconics.Builder).
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mikepenz.iconics.Iconics;

public class IconicsButton extends AppCompatButton {
    private boolean styling;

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
        if (styling || getText() == null || getText().toString().indexOf('{') < 0) {
            return;
        }
        styling = true;
        try {
            if (!Iconics.isInitDone()) {
                Iconics.init(getContext().getApplicationContext());
            }
            new Iconics.Builder().on(this).build();
        } finally {
            styling = false;
        }
    }
}

// Stand-in for com.mikepenz.iconics.view.IconicsTextView (iconics-views, not served): a TextView
// whose text may hold icon markup such as "{gmi-circle}", drawn with the registered Iconics fonts
// (iconics-core's Iconics.Builder).
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mikepenz.iconics.Iconics;

public class IconicsTextView extends AppCompatTextView {
    private static boolean styling;

    public IconicsTextView(Context context) {
        super(context);
        applyIcons();
    }

    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIcons();
    }

    public IconicsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIcons();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        applyIcons();
    }

    private void applyIcons() {
        applyIcons(this);
    }

    /** Draws the icon markup in a text view's text; IconicsButton uses it too. */
    static void applyIcons(TextView view) {
        if (styling || view.getText() == null || view.getText().toString().indexOf('{') < 0) {
            return;
        }
        // Iconics.Builder sets the styled text back on the view, which calls here again
        styling = true;
        try {
            if (!Iconics.isInitDone()) {
                Iconics.init(view.getContext().getApplicationContext());
            }
            new Iconics.Builder().on(view).build();
        } finally {
            styling = false;
        }
    }
}

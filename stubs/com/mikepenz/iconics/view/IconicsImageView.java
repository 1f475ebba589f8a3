// Stand-in for com.mikepenz.iconics.view.IconicsImageView (iconics-views, not served): an ImageView
// that shows an iconics icon drawable (iconics-core's IconicsDrawable) given through setIcon.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IconicsImageView extends AppCompatImageView {

    public IconicsImageView(Context context) {
        super(context);
    }

    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconicsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public Drawable getIcon() {
        return getDrawable();
    }
}

package com.elrerex.tool.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws a foreground drawable over its image (the selection frame of the style
 * thumbnails, the header overlay). Views draw android:foreground themselves from API 23, so
 * setForeground and the XML attribute come from View.
 */
public class ForegroundImageView extends AppCompatImageView {
    public ForegroundImageView(Context context) {
        super(context);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForegroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

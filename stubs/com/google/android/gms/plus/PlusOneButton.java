// Stand-in for play-services-plus com.google.android.gms.plus.PlusOneButton (the Google+ service is gone): a plain
// "+1" button for a URL; a tap hands the listener a view intent for that URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    private String url;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        this.url = url;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}

/*
 * Puts a +1 button in a settings row: the widget layout is set once at construction, and each bind
 * of the row's view looks the button up and initializes it with the store page address.
 */
package com.elrerex.app.privacygallery.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.elrerex.app.privacygallery.R;
import app.log.AppLog;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusOneButtonPreference extends Preference{
    String playStoreUrl = "https://play.google.com/store/apps/details?id=com.elrerex.app.privacygallery";
    private PlusOneButton plusOneButton;
    private static final String TAG = "GooglePlusOneButtonPreference";

    public GooglePlusOneButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout needs a view with id v_plus_one_button; without it onBindView skips
        // initialization.
        setWidgetLayoutResource(R.layout.v_pref_google_plus_button);

    }

    @Override
    protected void onBindView(View holder){
        super.onBindView(holder);
        AppLog.log(TAG, "onBindView");
        // Looked up on every bind because the row's view can be new each time.
        plusOneButton = holder.findViewById(R.id.v_plus_one_button);
        if(plusOneButton!=null){
            plusOneButton.initialize(playStoreUrl, new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                }
            });
        }
    }

    /** Binds the row again, so the +1 button is initialized afresh. */
    public void refresh() {
        notifyChanged();
    }
}

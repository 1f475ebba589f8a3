package com.elrerex.app.privacygallery.lock;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elrerex.app.privacygallery.R;

/**
 * NumLockActivity's continue key when setting a PIN: the first entry is kept and asked again; a
 * matching second entry is the result (extra "password"), a different one starts over.
 */
class ContinueClickListener implements View.OnClickListener {
    private final NumLockActivity activity;

    ContinueClickListener(NumLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(activity.input)) {
            return;
        }
        if (activity.unusedText == null) {
            activity.unusedText = activity.input;
            activity.hintText = activity.getString(R.string.lock_reinput_pwd);
            activity.clearInput();
        } else if (activity.unusedText.equals(activity.input)) {
            Intent data = new Intent();
            data.putExtra("password", Integer.parseInt(activity.input));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            activity.unusedText = null;
            activity.hintText = activity.getString(R.string.incorrect);
            activity.clearInput();
        }
    }
}

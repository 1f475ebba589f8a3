/*
 * Base preference screen that stays registered on the default EventBus from onCreate to onDestroy,
 * restyles itself after its views are set, and manages one reusable ProgressDialog. Its annotated
 * members take effect through PGPreferenceActivity_, which sets styleHelper and runs
 * configureViews and the dialog methods on the UI thread.
 */
package com.elrerex.app.privacygallery;

import de.greenrobot.event.EventBus;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;

import com.elrerex.app.util.ThemeHelper;
import com.elrerex.tool.util.UiUtils;
import app.ui.UiUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class PGPreferenceActivity extends PreferenceActivity
{

    /**
     * Created lazily by the first showProgressDialog and kept after dismissal, so later calls
     * reuse the same dialog.
     */
    protected ProgressDialog progressDialog;

    @Bean
    protected ThemeHelper styleHelper;

    @AfterViews
    protected void configureViews()
    {
        UiUtils.applyStyle(this);
    }

    protected ThemeHelper getStyleHelper()
    {
        return styleHelper;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters before super.onDestroy, mirroring the registration made after
        // super.onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @UiThread
    protected void showWaitDialog()
    {
        showProgressDialog(null);
    }

    protected void applyColor(ViewGroup viewgroup, int themeColor)
    {
        // The parameter is replaced by the parsed color: the theme value gets a '#' prefix, so
        // "FF5722" becomes "#FF5722", and Color.parseColor throws IllegalArgumentException for
        // text it cannot parse.
        themeColor = Color.parseColor((new StringBuilder("#")).append(UiUtil.getThemeColor(themeColor)).toString());
        getStyleHelper().applyColors(viewgroup, false, false, false, themeColor, themeColor, -1, -1);
    }

    @UiThread
    protected void showProgressDialog(String message)
    {
        // Only creation is locked, so two callers cannot each build a dialog, while showing it and
        // updating its message happen outside the lock.
        synchronized (this)
        {
            if (progressDialog == null)
            {
                // A null message falls back to the pls_wait string, but only when the dialog is
                // first created.
                progressDialog = ProgressDialog.show(this, null, message == null ? getString(R.string.pls_wait) : message, true, false);
            }
        }
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
        // A null message leaves the current text in place, so showWaitDialog on a reused dialog
        // keeps whatever text it last showed.
        if (message != null)
        {
            progressDialog.setMessage(message);
        }
    }

    @UiThread
    protected void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            // Any throwable from dismiss is swallowed so callers carry on, and the reference is
            // kept for reuse.
            try
            {
                progressDialog.dismiss();
            }
            catch (Throwable throwable) { }
        }
    }
}

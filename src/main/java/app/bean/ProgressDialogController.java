/*
 * Shows and hides one blocking, non-cancelable progress dialog on the activity set by a subclass.
 * A lifecycle observer tracks whether the activity is between ON_START and ON_STOP, and
 * showBlockingProgress does nothing outside that window, so registerLifecycle must run after the
 * activity is set. The convenience show methods all lead to showBlockingProgress. It reuses the
 * current dialog while the icon resource id stays the same and rebuilds the dialog when the id
 * changes. An optional preference flag adds a Cancel button that opens a confirmation, which sets
 * the flag.
 */
package app.bean;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.elrerex.app.privacygallery.R;

import app.ui.ThreadUtil;

import dialog.StyledDialogBuilder;

import app.dialog.MaterialDialogUtil;

import app.log.AppLog;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public abstract class ProgressDialogController implements LifecycleObserver {

    AppCompatActivity activity;
    private androidx.appcompat.app.AlertDialog progressDialog;
    /**
     * True only between ON_START and ON_STOP of the observed activity.
     */
    private boolean started = false;
    private TextView progressText;
    /**
     * Icon resource id of the current dialog; a different id on the next show forces a rebuild.
     */
    private int iconRes;

    private void dismissDialog() {
        this.progressDialog.dismiss();
    }

    private void confirmNotRecommended(final BooleanPrefField recommendedCheckFlag, final DialogInterface dialog, int btn) {
        MaterialDialogUtil.INSTANCE
                .alertDialog(this.activity, this.activity.getString(R.string.not_recommend_check))
                .setPositiveTextRes(R.string.confirm)
                .setPositiveListener((dialog1, btn1) -> {
                    // The flag is written only from the positive button.
                    recommendedCheckFlag.put(true);
                    dialog1.dismiss();
                })
                .highlightNegativeButton()
                .setNegativeTextRes(android.R.string.no)
                .show();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onActStart() {
        this.started = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onActStop() {
        this.started = false;
    }

    public void hideBlockingProgress() {
        if (isProgressShowing()) {
            AppLog.info("ProgressBean", "hideBlockingProgressDialog: ");
            // Dismissal goes through ThreadUtil.runSafely and the reference is kept, so a later
            // show with the same icon shows the same dialog again.
            ThreadUtil.runSafely(this::dismissDialog);
        }
    }

    void registerLifecycle() {
        this.activity.getLifecycle().addObserver(this);
    }

    public boolean isProgressShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    public void clearDialog() {
        // Dropping the reference forces the next show to build a new dialog, even for the same
        // icon.
        this.progressDialog = null;
    }

    public void showProgress(int iconResId) {
        this.showProgressText(iconResId, null);
    }

    public void showProgressWithColor(int iconResId, int headerColorInt) {
        this.showBlockingProgress(iconResId, null, null, null, headerColorInt);
    }

    public void showProgressWithIcon(int iconResID, Drawable icon, String progressTxt) {
        // A header color of -1 keeps the builder's default color.
        this.showBlockingProgress(iconResID, icon, progressTxt, null, -1);
    }

    public void showBlockingProgress(int iconResID, Drawable icon, String progressTxt, final BooleanPrefField recommendedCheckFlag, int headerColorInt) {
        if (this.started) {
            AppLog.info("ProgressBean", "showBlockingProgressDialog " + progressTxt + ", headerColorInt:" + headerColorInt);
            synchronized (this) {
                // Example: showProgress(A) then showProgressText(A, "x") reuses the dialog and
                // only updates the text; showProgress(B) dismisses it and builds a new one. Header
                // color, icon drawable and the preference flag take effect only when the dialog is
                // built.
                if (this.progressDialog == null || this.iconRes != iconResID) {
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    this.iconRes = iconResID;
                    View progressView = this.activity.getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
                    this.progressText = progressView.findViewById(R.id.v_progress_view_text);
                    StyledDialogBuilder sdb = new StyledDialogBuilder(this.activity);
                    if (headerColorInt != -1) {
                        sdb.setColor(headerColorInt);
                    }
                    if (icon != null) {
                        sdb.setIcon(icon);
                    } else {
                        // Without a drawable, the icon is loaded from iconResID.
                        sdb.setIcon(androidx.core.content.res.ResourcesCompat.getDrawable(this.activity.getResources(), iconResID, null));
                    }
                    sdb.setCustomView(progressView);
                    sdb.setCancelable(false);
                    if (recommendedCheckFlag != null) {
                        sdb.setNegativeText(this.activity.getString(android.R.string.cancel));
                        sdb.setNegativeListener((dialog, btn) -> confirmNotRecommended(recommendedCheckFlag, dialog, btn));
                    }
                    this.progressDialog = sdb.show().dialog;
                }
            }
            // Null text hides the text line, so a show without text clears any earlier text.
            if (progressTxt != null && this.progressText != null) {
                AppLog.info("ProgressBean", "set m_progress_view_text " + progressTxt);
                this.progressText.setVisibility(View.VISIBLE);
                this.progressText.setText(progressTxt);
            } else {
                this.progressText.setVisibility(View.GONE);
            }
            // Shows again a dialog that was kept after being hidden.
            if (!isProgressShowing()) {
                this.progressDialog.show();
            }
        }
    }

    public void showProgressText(int iconResId, String text) {
        this.showProgressWithIcon(iconResId, null, text);
    }

    public void showProgressColored(int iconResId, String text, int headerColorInt) {
        this.showBlockingProgress(iconResId, null, text, null, headerColorInt);
    }

    public void showProgressIcon(Drawable icon) {
        // Passes -1 as the icon id, so only later shows that also pass -1 reuse this dialog.
        this.showProgressWithIcon(-1, icon, null);
    }
}

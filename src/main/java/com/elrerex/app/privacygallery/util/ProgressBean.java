/*
 * Shows one blocking, non-cancelable progress dialog for the host activity and changes it over
 * time. It observes the activity lifecycle and only shows dialogs between ON_START and ON_STOP. A
 * new dialog is built only when the icon id or confirm preference changes. Otherwise the existing
 * dialog just has its text updated. The short show methods all lead into
 * showBlockingProgressDialog. When a confirm preference is given, Cancel asks for confirmation and
 * then sets that preference to true.
 */
package com.elrerex.app.privacygallery.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrerex.app.privacygallery.R;
import com.elrerex.tool.util.RunUtil;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import lib.common.dialog.builder.DialogHelper;
import app.log.AppLog;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;

@EBean
public class ProgressBean implements LifecycleObserver {
    @RootContext
    AppCompatActivity activity;
    /**
     * The icon id of the current dialog, used together with dialogConfirmPref to decide whether
     * that dialog can be reused.
     */
    private int dialogKey;
    private MaterialStyledDialog dialog;
    private BooleanPrefField dialogConfirmPref;
    private TextView progressText;
    /**
     * Set on ON_START and cleared on ON_STOP. While it is false, show requests are dropped, not
     * queued.
     */
    private boolean resumed = false;

    private void dismissDialog() {
        dialog.dismiss();
    }


    /**
     * On "yes" it only sets the preference to true. The progress dialog stays open until something
     * calls hideBlockingProgressDialog.
     */
    private void showConfirmDialog(BooleanPrefField pref, MaterialDialog dialog, DialogAction which) {
        DialogHelper.INSTANCE.createConfirmDialog(activity, activity.getString(R.string.are_you_sure)).setPositiveText(
            R.string.yes).onPositive((dialog1, which1) -> {
            pref.put(true);
            dialog1.dismiss();
        }).setHighlightBtn(DialogAction.NEGATIVE).setNegativeText(android.R.string.no).show();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onActStart() {
        this.resumed = true;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onActStop() {
        this.resumed = false;
    }

    /**
     * Runs after injection, so the observer is registered once activity has been set.
     */
    @AfterInject
    void registerLifecycle() {
        activity.getLifecycle().addObserver(this);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showProgressById(int iconResId) {
        showProgressText(iconResId, null);
    }


    public void showProgressIcon(Drawable icon) {
        // -1 means no icon id. Because icon is not null, the Drawable is used and -1 only serves
        // as the dialog's key.
        showProgressWithIcon(-1, icon, null);
    }


    public void showProgressText(int iconResId, String progressText) {
        showProgressWithIcon(iconResId, null, progressText);
    }


    public void showProgressWithIcon(int iconResId, Drawable icon, String progressText) {
        showBlockingProgressDialog(iconResId, icon, progressText, null);
    }

    public void showConfirmableProgress(Drawable icon, String progressText, BooleanPrefField confirmPref) {
        showBlockingProgressDialog(-1, icon, progressText, confirmPref);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideBlockingProgressDialog() {
        if (isDialogShowing()) {
            AppLog.info("ProgressBean", "hideBlockingProgressDialog: ");
            RunUtil.run(() -> dismissDialog());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showBlockingProgressDialog(int iconId, Drawable icon, String progressText, BooleanPrefField confirmPref) {
        // A request made while the activity is stopped is ignored, so no dialog is attached to a
        // hidden activity.
        if (!resumed) {
            return;
        }
        AppLog.info("ProgressBean", "showBlockingProgressDialog " + progressText);
        synchronized (this) {
            // Example: showProgressText(id, "1/3") and then showProgressText(id, "2/3") reuse the
            // first dialog and change only its text. A different id, or a different preference
            // object compared by reference, dismisses it and builds a new one.
            if (dialog == null || dialogKey != iconId || dialogConfirmPref != confirmPref) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogKey = iconId;
                dialogConfirmPref = confirmPref;
                View progressDialogView = activity.getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
                this.progressText = progressDialogView.findViewById(R.id.progress_text);
                MaterialStyledDialog.Builder dialogBuilder = (MaterialStyledDialog.Builder) new MaterialStyledDialog.Builder(
                    activity
                ).setCustomView(progressDialogView).withIconAnimation(false).setCancelable(
                    false).setDialogRoundCorner(true).withDivider(false);
                if (confirmPref != null) {
                    dialogBuilder.setNegativeText(android.R.string.cancel)
                        .onNegative((dialog1, which) -> showConfirmDialog(confirmPref, dialog1, which));
                }

                if (icon != null) {
                    dialogBuilder.setIcon(icon);
                } else {
                    // When icon is null, iconId is used as a resource id, so the short methods
                    // that pass a null Drawable need a real resource id.
                    dialogBuilder.setIcon(iconId);
                }
                dialog = dialogBuilder.show();
            }
        }

        // Null text hides the text view, so the dialog shows only its icon.
        if (progressText != null && this.progressText != null) {
            AppLog.info("ProgressBean", "set m_progress_view_text " + progressText);
            this.progressText.setVisibility(View.VISIBLE);
            this.progressText.setText(progressText);
        } else {
            this.progressText.setVisibility(View.GONE);
        }

        // This shows the dialog again if it exists but has been dismissed, for example after
        // hideBlockingProgressDialog.
        if (!isDialogShowing()) {
            dialog.show();
        }
    }

}

/*
 * Shows toasts through AlertUtil using a Context that subclasses assign; error toasts are logged
 * first and shown with the long duration.
 */
package app.bean;

import android.content.Context;
import android.widget.Toast;

import app.log.AppLog;
import toast.AlertUtil;

public abstract class ToastBeanBase {
    Context context;

    private String getString(int res) {
        // Resolves the string resource id through the context; an unknown id makes getString
        // throw.
        return context.getString(res);
    }

    public void showErrorToast(String errorDesc) {
        AppLog.log("ToastBean", "showToastError: " + errorDesc);
        AlertUtil.makeToast(context, errorDesc, Toast.LENGTH_LONG).show();
    }

    public void showToast(int shareLangResStringId) {
        AlertUtil.makeToast(context, getString(shareLangResStringId)).show();
    }
}

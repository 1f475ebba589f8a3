/*
 * ToastBeanBase subtype whose two factories copy the given Context into the inherited field. Each
 * toast call runs directly on the main thread, or is queued there when it comes from any other
 * thread.
 */
package app.bean;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

public final class ToastBeanThreadSafe extends ToastBeanBase {
    private Context rootContext;
    private Object bean;

    private ToastBeanThreadSafe(Context context) {
        rootContext = context;
        initContext();
    }

    private ToastBeanThreadSafe(Context context, Object bean) {
        this.rootContext = context;
        this.bean = bean;
        initContext();
    }

    public static ToastBeanThreadSafe create(Context context) {
        return new ToastBeanThreadSafe(context);
    }

    public static ToastBeanThreadSafe createWithBean(Context context, Object bean) {
        return new ToastBeanThreadSafe(context, bean);
    }

    private void initContext() {
        // Must run before any toast call, since the base methods read context.
        this.context = this.rootContext;
    }

    public void showErrorToast(final String errorDesc) {
        // On the main thread the call runs synchronously; elsewhere it is queued with no delay,
        // and this method returns before the toast is shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorToast(errorDesc);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ToastBeanThreadSafe.super.showErrorToast(errorDesc);
                }
            }, 0L);
        }

    }

    public void showToast(final int shareLangResStringId) {
        // Same dispatch as showErrorToast; the id is final so the queued task can read it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(shareLangResStringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ToastBeanThreadSafe.super.showToast(shareLangResStringId);
                }
            }, 0L);
        }

    }
}

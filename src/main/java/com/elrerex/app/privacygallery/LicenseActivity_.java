/*
 * Wraps the license screen with the same setup and thread-dispatch pattern as the hide screen.
 * Before the base onCreate, onCreate swaps in this object's notifier, injects preferences and
 * helpers, restores the monthly and yearly prices and ProductDetails kept across a configuration
 * change, reads the purchase flag from the intent, restores saved fields and calls setupContent.
 * Setting the layout then fires onViewChanged, which binds the views, wires the buy button and
 * calls setupToolbarAndButton. UI hooks are routed to the main thread, flushLogs runs in the
 * background, and setIntent re-reads the purchase flag.
 */
package com.elrerex.app.privacygallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.iconics.view.IconicsButton;

import app.bean.AppInfoProvider;
import app.bean.StickyBeanWrapper;
import app.bean.UiProgressController;
import app.core.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseActivity_ extends BaseLicenseActivity implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Current only while initInjections runs. After that, each setContentView notifies it so
     * onViewChanged rebinds the views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Order matters: the purchase flag and saved fields are read before setupContent, so
     * setupContent sees them. It runs before super.onCreate and before the layout is set, so the
     * view fields are not yet bound at that point.
     */
    private void initInjections(Bundle bundle) {
        this.appPrefs = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restore the prices and details kept across a configuration change
        RetainedState retainedState = (RetainedState) super.getLastCustomNonConfigurationInstance();
        // Null on a fresh start, leaving all four fields as the base class has them; otherwise the
        // same ProductDetails objects from the previous instance are reused.
        if (retainedState != null) {
            this.monthlyPrice = retainedState.firstString;
            this.yearlyPrice = retainedState.secondString;
            this.monthlyDetails = retainedState.firstBillingResult;
            this.yearlyDetails = retainedState.secondBillingResult;
        }
        this.fileManager = AppInfoProvider.create(this, null);
        this.tipHelper = StickyBeanWrapper.create(this, null);
        this.sessionStore = UiProgressController.create(this, null);
        readPurchaseExtra();
        restoreState(bundle);
        setupContent();
    }

    /**
     * The flag changes only when the extra is present; an intent with no extras or without the key
     * leaves the previous value. For example, a launch with purchase set to true sets
     * purchaseClicked to true, and a later setIntent with no extras keeps it true.
     */
    private void readPurchaseExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("purchase")) {
            return;
        }
        this.purchaseClicked = extras.getBoolean("purchase");
    }

    private void restoreState(Bundle bundle) {
        // Missing keys give 0 and false, and a null bundle leaves both fields untouched; the keys
        // mirror onSaveInstanceState.
        if (bundle == null) {
            return;
        }
        this.lockElapsedMillis = bundle.getLong("mLeaveTime");
        this.started = bundle.getBoolean("mIsUIVisible");
    }

    @Override
    public RetainedState onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.superState = super.onRetainCustomNonConfigurationInstance();
        retainedState.firstString = this.monthlyPrice;
        retainedState.secondString = this.yearlyPrice;
        retainedState.firstBillingResult = this.monthlyDetails;
        retainedState.secondBillingResult = this.yearlyDetails;
        return retainedState;
    }

    @Override
    protected void showProgressMessage(final int messageResId) {
        // Direct call on the main thread, posted call otherwise. Worker-thread callers must not
        // assume the message is visible when this returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LicenseActivity_.super.showProgressMessage(messageResId);
                }
            }, 0L);
        } else {
            super.showProgressMessage(messageResId);
        }
    }

    @Override
    protected void showInfoToast(final String toastText) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LicenseActivity_.super.showInfoToast(toastText);
                }
            }, 0L);
        } else {
            super.showInfoToast(toastText);
        }
    }

    @Override
    public Object getBean(Class cls) {
        return this.beans_.get(cls);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    void showLicenseCard(final long expireTime) {
        // Always posted to the main thread, even from it, so the card is updated after this call
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LicenseActivity_.super.showLicenseCard(expireTime);
            }
        }, 0L);
    }

    @Override
    protected void showMicroSdcardPermissionDialog(final String message) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LicenseActivity_.super.showMicroSdcardPermissionDialog(message);
                }
            }, 0L);
        } else {
            super.showMicroSdcardPermissionDialog(message);
        }
    }

    @Override
    public void putBean(Class cls, Object obj) {
        this.beans_.put(cls, obj);
    }

    @Override
    protected void showToastError(final String toastText) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LicenseActivity_.super.showToastError(toastText);
                }
            }, 0L);
        } else {
            super.showToastError(toastText);
        }
    }

    @Override
    protected void showToastSuccess(final String toastText) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    LicenseActivity_.super.showToastSuccess(toastText);
                }
            }, 0L);
        } else {
            super.showToastSuccess(toastText);
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // The base stores the new intent first, so readPurchaseExtra, which reads getIntent, sees
        // the new extras.
        super.setIntent(intent);
        readPurchaseExtra();
    }

    private static class RetainedState {
        /**
         * firstString and firstBillingResult carry the monthly values, secondString and
         * secondBillingResult the yearly ones, matching both the save and the restore.
         */
        public String firstString;
        public Object superState;
        public String secondString;
        public com.android.billingclient.api.ProductDetails firstBillingResult;
        public com.android.billingclient.api.ProductDetails secondBillingResult;
    }

    @Override
    protected void flushLogs() {
        // Runs off the main thread and returns at once; a failure goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LicenseActivity_.super.flushLogs();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base handles every result first; only code 601 goes on to onSdcardPermissionResult.
        if (requestCode != 601) {
            return;
        }
        onSdcardPermissionResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this object's notifier current so the listener registration inside initInjections
        // lands on it. The previous notifier is put back after the base onCreate.
        OnViewChangedNotifier onViewChangedNotifierReplaceNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifierReplaceNotifier);
        // Inflating the layout triggers onViewChanged, which binds the views and wires the buy
        // button.
        setContentView(R.layout.license);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item closes the screen and consumes the event; every other item falls through to
        // the base.
        if (item.getItemId() == 16908332) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that restoreState reads back.
        outState.putLong("mLeaveTime", this.lockElapsedMillis);
        outState.putBoolean("mIsUIVisible", this.started);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.buyButton = (IconicsButton) hasViews.internalFindViewById(R.id.v_buy_btn);
        this.licenseCard = hasViews.internalFindViewById(R.id.v_license_card);
        this.planCard = hasViews.internalFindViewById(R.id.v_description_card);
        this.purchasedOnText = (TextView) hasViews.internalFindViewById(R.id.v_license_card_date);
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.v_toolbar);
        // The listener is attached only when the layout contains the buy button; a layout without
        // it leaves the click unwired instead of failing.
        IconicsButton iconicsButton = this.buyButton;
        if (iconicsButton != null) {
            iconicsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LicenseActivity_.this.showSubscriptionDialog();
                }
            });
        }
        // Called after all view fields are assigned and the click listener is set.
        setupToolbarAndButton();
    }
}

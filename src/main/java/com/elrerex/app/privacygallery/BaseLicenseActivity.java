/*
 * Runs the premium license screen on top of Play Billing through a BillingClientWrapper, which
 * onCreate creates with this activity as its callback. Once billing setup finishes, the activity
 * asks for two subscription products, and the answer fills the prices and ProductDetails that the
 * plan dialog shows and that the purchase flow needs. Each purchase update either shows the
 * license card with the purchase date, or clears the stored license flag and enables the buy
 * button. onResume queries purchases again while the wrapper reports connection state 0, and
 * onDestroy disconnects. The billing callbacks use the view fields, so those fields have to be
 * assigned before billing results can arrive.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.IconUtils;
import app.ui.ThreadUtil;
import app.dialog.TimeLocker;
import app.billing.BillingClientWrapper;
import com.mikepenz.iconics.IconicsDrawable;
import app.license.LicenseManager;
import app.log.AppLog;
import app.log.CrashReporter;
import app.ui.ColorUtil;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsButton;

import java.util.Arrays;
import java.util.List;

public abstract class BaseLicenseActivity extends GalleryActivity implements BillingClientWrapper.BillingCallback {
    Toolbar toolbar;
    View licenseCard;
    View planCard;
    TextView purchasedOnText;
    IconicsButton buyButton;
    /**
     * The prices and product details stay null until a product query succeeds. Until then the
     * dialog keeps its layout text and launchPurchaseFlow does nothing.
     */
    String monthlyPrice = null;
    boolean purchaseClicked = false;
    String yearlyPrice = null;
    ProductDetails monthlyDetails = null;
    ProductDetails yearlyDetails = null;
    private BillingClientWrapper billingManager;
    private MaterialStyledDialog planDialog;
    /**
     * Kept as a field so that onBillingSetupFinished can hand this method reference to the product
     * query.
     */
    private ProductDetailsResponseListener productDetailsListener = this::onProductDetailsResponse;

    /**
     * Calls TimeLocker.prepareLeaveWithoutLock on the caller before opening LicenseActivity_. The
     * purchase variant below differs only by adding the boolean extra "purchase" set to true.
     */
    public static void startLicenseActivity(Activity activity) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        activity.startActivity(new Intent(activity, LicenseActivity_.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
    }

    public static void startLicenseActivityWithPurchase(Activity activity) {
        TimeLocker.prepareLeaveWithoutLock(activity);
        Intent intent = new Intent(activity, LicenseActivity_.class);
        intent.putExtra("purchase", true);
        activity.startActivity(intent
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
    }

    // Removes leading letters, commas and spaces from a formatted price.
    private String stripLeadingLetters(String price) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(price))
            return price;
        // The class matches letters, commas and spaces only, so it stops at the first symbol or
        // digit. For example, "US$4.99" loses "US" and becomes "$4.99".
        return price.replaceFirst("^[A-Z, a-z]*", "");
    }

    /**
     * Takes the formatted price of the first pricing phase of the first offer for each of the two
     * known product IDs and ignores any other ID. A null result leaves the earlier prices and
     * details as they were.
     */
    private void updateProductPrices(QueryProductDetailsResult productDetailsList) {
        AppLog.log("LActivity", "updateProductPrices: " + productDetailsList);
        if (productDetailsList != null) {
            for (ProductDetails productDetails : productDetailsList.getProductDetailsList()) {
                if (productDetails.getProductId().equals("sku_license_monthly")) {
                    List<ProductDetails.SubscriptionOfferDetails> storeOffers = productDetails.getSubscriptionOfferDetails();
                    AppLog.logDetails("LActivity", "updateProductPrices: sku:" + productDetails + " details:" + storeOffers.get(0).getOfferToken());
                    String price = storeOffers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    monthlyPrice = price;
                    monthlyDetails = productDetails;
                } else if (productDetails.getProductId().equals("sku_premium")) {
                    List<ProductDetails.SubscriptionOfferDetails> storeOffers = productDetails.getSubscriptionOfferDetails();
                    String price = storeOffers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    yearlyPrice = price;
                    yearlyDetails = productDetails;
                }
            }
            AppLog.log("LActivity", "updateSkuPrices: done");
        }
    }

    /**
     * Does nothing when the details have not loaded yet or the wrapper is not in connection state
     * 0. In that case the buy methods below still dismiss the dialog.
     */
    private void launchPurchaseFlow(ProductDetails activeSkuLd) {
        if (activeSkuLd != null) {
            if (billingManager != null && billingManager.getConnectionState() == 0) {
                billingManager.launchPurchaseFlow(this, activeSkuLd);
            }
        }
    }

    private void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        AppLog.log("LActivity", "query product details: " + responseCode);
        // 0 is Play Billing's OK response code. With any other code the prices and details from
        // before are kept.
        if (responseCode == 0) {
            updateProductPrices(productDetailsList);
        }
    }

    /**
     * Opens the store's subscription page for this package. Any failure, such as no app handling
     * the view intent, only shows a toast. It returns true, so the menu click counts as handled.
     */
    private boolean openSubscriptionManagement(MenuItem menuItem) {
        Log.d("LActivity", "onPrepareOptionsMenu: manage subscription");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?package=com.elrerex.app.privacygallery")));
        } catch (Throwable e) {
            showInfoToast("Cant open the browser");
            Log.e("LActivity", "onPrepareOptionsMenu: can't open subscription page", e);
        }
        return true;
    }

    /**
     * Consumes the purchase named by this fixed test token. The menu item only exists when
     * AppLog.DEBUG is set.
     */
    private boolean deleteTestPurchase(MenuItem menuItem) {
        billingManager.consumePurchase("inapp:com.elrerex.app.privacygallery:android.test.purchased");
        AppLog.log("LActivity", "deleted : android.test.purchased");
        return true;
    }

    private void disconnectBilling() {
        billingManager.disconnect();
    }

    private void onMonthlyClicked(View view) {
        buyMonthlySubscription();
    }

    private void onYearlyClicked(View view) {
        buyYearlySubscription();
    }

    /**
     * The dialog is dismissed whether or not the purchase flow actually started.
     */
    private void buyMonthlySubscription() {
        AppLog.log("LActivity", "onClickMonthSub: ");
        launchPurchaseFlow(monthlyDetails);
        if (planDialog != null)
            planDialog.dismiss();
    }

    private void buyYearlySubscription() {
        AppLog.log("LActivity", "onClickYearSub: ");
        launchPurchaseFlow(yearlyDetails);
        if (planDialog != null)
            planDialog.dismiss();
    }

    private void onPurchaseTimeReceived(long purchaseTime) {
        showLicenseCard(purchaseTime);
    }

    /**
     * No other method in this class enables the buy button, so it stays disabled until a purchase
     * update finds no license purchase.
     */
    private void resetPurchaseButton() {
        buyButton.setEnabled(true);
        if (purchaseClicked) {
            AppLog.log("LActivity", "Click purchase button.");
            purchaseClicked = false;
        }
    }

    /**
     * Sets the spacer's height to the top system-bar inset each time insets are dispatched.
     * Layouts without the spacer skip this.
     */
    private void applyStatusBarInset() {
        View statusBarSpace = findViewById(R.id.statusBar_space);
        if (statusBarSpace != null) {
            ViewCompat.setOnApplyWindowInsetsListener(statusBarSpace, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.getLayoutParams().height = systemBars.top;
                return insets;
            });
        }
    }

    /**
     * Formats the purchase time in milliseconds as day/month/year. The card fades in over one
     * second only when it was not visible yet, so repeated purchase updates from onResume don't
     * restart the animation. The plan card is hidden either way.
     */
    void showLicenseCard(long purchasedTime) {
        AppLog.log("LActivity", "showLicenseCard: " + purchasedTime);
        CharSequence purchasedOn = DateFormat.format("dd/MM/yyyy", purchasedTime);
        purchasedOnText.setText(getString(R.string.purchased_on, purchasedOn));
        if (licenseCard.getVisibility() != View.VISIBLE) {
            licenseCard.setVisibility(View.VISIBLE);
            licenseCard.setAlpha(0f);
            licenseCard.animate().alpha(1f).setDuration(1000).start();
        }
        planCard.setVisibility(View.GONE);
    }

    /**
     * Builds a new plan picker on each call and keeps it in planDialog so the buy methods can
     * dismiss it. The price labels are filled only if the product query has already succeeded.
     */
    protected void showSubscriptionDialog() {
        AppLog.log("LActivity", "v_buy_btn_clicked: clicked");
        View dialogView = getLayoutInflater().inflate(R.layout.subscription_plan_dialog, null, false);
        View monthlyBtn = dialogView.findViewById(R.id.v_monthly);
        TextView monthlyTv = dialogView.findViewById(R.id.v_sub_monthly);
        View yearlyBtn = dialogView.findViewById(R.id.v_yearly);
        TextView yearlyTv = dialogView.findViewById(R.id.v_sub_yearly);
        if (!TextUtils.isEmpty(monthlyPrice))
            monthlyTv.setText(stripLeadingLetters(monthlyPrice));
        if (!TextUtils.isEmpty(yearlyPrice))
            yearlyTv.setText(stripLeadingLetters(yearlyPrice));
        monthlyBtn.setOnClickListener(this::onMonthlyClicked);
        yearlyBtn.setOnClickListener(this::onYearlyClicked);

        IconicsDrawable icon = IconUtils.createIcon(this, CommunityMaterial.Icon.cmd_crown, ColorUtil.getColorValue(this, R.color.crown_1), 1.0f, 48, 4);
        planDialog = new MaterialStyledDialog.Builder(this)
                .setHeaderColor(R.color.crown_1)
                .setHeaderDrawable(new ColorDrawable(ColorUtil.getColorValue(this, R.color.crown_disabled)))
                .setIcon(icon)
                .setDialogRoundCorner(true)
                .setIconLottieRaw(R.raw.star)
                .withIconAnimation(true)
                .setCustomView(dialogView)
                .setDialogRoundCorner(true)
                .setPositiveText(android.R.string.cancel)
                .show();

    }

    // BillingClientWrapper.BillingCallback overrides
    @Override
    public void onBillingSetupFinished() {
        AppLog.log("LActivity", "onBillingClientSetupFinished: ");
        // Asks for subscription-type products with the two IDs that updateProductPrices
        // recognises. The answer arrives in onProductDetailsResponse.
        billingManager.queryProductDetails(
                "subs",
                Arrays.asList("sku_license_monthly", "sku_premium"), productDetailsListener);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        AppLog.log("LActivity", "onPurchasesUpdated: " + purchases);
        // Only license purchases count. The purchase time of the first one drives the license
        // card, and the whole filtered list goes back to the wrapper.
        List<Purchase> purchasedList = LicenseManager.filterLicensePurchases(purchases);
        if (purchasedList != null && purchasedList.size() > 0) {
            onPurchaseTimeReceived(purchasedList.get(0).getPurchaseTime());
            billingManager.handlePurchases(purchasedList);
        } else {
            // A null or empty filtered list means no license. The stored in-app flag is cleared,
            // and the downgrade is logged only if the flag was set before.
            if (LicenseManager.isInAppPurchaseLicensed(this)) {
                CrashReporter.log("Premium user -> Free user");
            }
            LicenseManager.setInAppPurchaseStatus(this, false);
            resetPurchaseButton();
        }
    }
    // BillingClientWrapper.BillingCallback overrides end

    protected void setupContent() {
        dontExistOnLeaveThisTime();
    }

    protected void setupToolbarAndButton() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The label starts with the Iconics crown token, followed by the text in upper case. The
        // button starts disabled and the license card hidden until billing results arrive.
        buyButton.setText("{cmd-crown}   " + (getString(R.string.upgrade_to_premium).toUpperCase()));
        buyButton.setEnabled(false);
        licenseCard.setVisibility(View.GONE);
        applyStatusBarInset();
    }

    void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the wrapper the application context and passes this activity separately as the
        // billing callback.
        billingManager = new BillingClientWrapper(getApplicationContext(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is built in code: one item for managing subscriptions, plus a consume item in
        // debug builds.
        menu.add(R.string.mgt_subs).setOnMenuItemClickListener(this::openSubscriptionManagement);
        if (AppLog.DEBUG)
            menu.add("delete test subs").setOnMenuItemClickListener(this::deleteTestPurchase);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            // Disconnects through ThreadUtil.runSafely before the superclass teardown runs.
            ThreadUtil.runSafely(this::disconnectBilling);
        }
        super.onDestroy();
    }

    public void onEventMainThread(BillingClientWrapper.BillingErrorEvent event) {
        String message = event.message;
        // Shows the wrapper's error code and message in an error toast.
        showToastError("ERROR CODE: " + event.code + " - " + message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log("LActivity", "onResume: ");
        // Runs on every resume, so coming back from the store or the subscription page refreshes
        // the license card or the buy button.
        if (billingManager != null && billingManager.getConnectionState() == 0) {
            AppLog.log("LActivity", "onResume: queryPurchases");
            billingManager.queryPurchases();
        }
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {
        // Only logs the result; nothing else in this class reacts to consumption.
        AppLog.log("LActivity", "Consumption finished. Purchase token: " + token + ", result: " + result);
    }

}

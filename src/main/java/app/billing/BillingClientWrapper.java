/*
 * Wraps a Play Billing client for subscriptions and sends its results to one BillingCallback and
 * to the EventBus. The constructor starts the connection with the wrapper as state listener. A
 * setup that reports OK calls the callback and queries owned subscriptions. Those purchases, like
 * the ones a purchase flow returns, reach the callback through a main-looper handler. Launch
 * errors and purchase-flow errors other than a user cancel go out as BillingErrorEvent, while
 * setup, disconnection and disconnect() all write the shared connectionState.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.AppLog;
import de.greenrobot.event.EventBus;

/**
 * Connects to Play Billing on creation; once set up it tells the callback and queries the owned
 * subscriptions, which reach the callback as onPurchasesUpdated. Purchase errors are posted as
 * BillingErrorEvent.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingClientWrapper";

    private final BillingClient billingClient;
    private final BillingCallback callback;
    /**
     * deliverPurchases and consumePurchase post through this, so those callback methods run on the
     * main thread; onBillingSetupFinished calls the callback directly instead.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The setup's response code: 0 once connected, -1 before setup and after a disconnect.
    private int connectionState = -1;

    /**
     * The connection starts at once, so the callback must be ready to receive setup and purchases
     * as soon as it is passed in.
     */
    public BillingClientWrapper(Context context, BillingCallback callback) {
        this.callback = callback;
        // Play's billing service is not on this device: the client is the stand-in from stubs/.
        this.billingClient = new PlayBillingStandIn(context, this);
        billingClient.startConnection(this);
    }

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The raw code is stored, so a failed setup leaves its error code here rather than -1.
        connectionState = billingResult.getResponseCode();
        AppLog.info(TAG, "onBillingSetupFinished: " + connectionState);
        // Only an OK setup reaches the callback and queries purchases; a failed one is left as it
        // is, with no retry here.
        if (connectionState == BillingClient.BillingResponseCode.OK) {
            callback.onBillingSetupFinished();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppLog.info(TAG, "onBillingServiceDisconnected");
        // No reconnect is attempted here; the state just reads as not connected until a new setup
        // finishes.
        connectionState = -1;
    }

    /**
     * Every id is queried as the same productType; the listener gets the client's answer directly,
     * not through mainHandler.
     */
    public void queryProductDetails(String productType, List<String> productIds, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    public void queryPurchases() {
        // Only subscriptions are queried, so in-app products never show up in this list.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        deliverPurchases(purchases);
                    } else {
                        // A failed query is only logged; the callback hears nothing.
                        AppLog.info(TAG, "queryPurchases failed: " + result.getResponseCode() + " " + result.getDebugMessage());
                    }
                });
    }

    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // A product with no subscription offers, such as an in-app one, goes to the flow without
        // an offer token; otherwise the first listed offer is bought.
        if (offers != null && !offers.isEmpty()) {
            params.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build()))
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        // Success here only means the flow opened; the purchase itself arrives later through
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            postError(result);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            deliverPurchases(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            AppLog.info(TAG, "onPurchasesUpdated: user canceled the purchase flow");
        } else {
            AppLog.info(TAG, "onPurchasesUpdated: " + code + " " + billingResult.getDebugMessage());
            postError(billingResult);
        }
    }

    /** Acknowledges the purchased, not yet acknowledged ones (Play refunds unacknowledged purchases). */
    public void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending purchases and ones already acknowledged are skipped; the acknowledge result
            // is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> AppLog.info(TAG, "acknowledgePurchase: " + result.getResponseCode()));
            }
        }
    }

    public void consumePurchase(String purchaseToken) {
        // The token passed back by the client goes to the callback with the result, on the main
        // thread.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (result, token) -> mainHandler.post(() -> callback.onConsumeFinished(token, result)));
    }

    public void disconnect() {
        // Reset before ending the connection, so getConnectionState reads -1 right away.
        connectionState = -1;
        billingClient.endConnection();
    }

    private void deliverPurchases(List<Purchase> purchases) {
        mainHandler.post(() -> callback.onPurchasesUpdated(purchases));
    }

    private void postError(BillingResult result) {
        EventBus.getDefault().post(new BillingErrorEvent(result.getResponseCode(), result.getDebugMessage()));
    }

    public interface BillingCallback {
        void onBillingSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult result);
    }

    public static class BillingErrorEvent {
        public final int code;
        public final String message;

        public BillingErrorEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}

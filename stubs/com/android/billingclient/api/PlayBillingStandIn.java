// Stand-in for Google Play's billing service (the Play Store app, which this device lacks), as seen through
// Play Billing 8.0.0's BillingClient: it connects, lists the app's two subscriptions with their prices, and answers
// unpaid: no purchases are owned, and a purchase flow ends without payment. Only a test's own call to
// setOwnedPurchases puts a purchase in the store's answer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlayBillingStandIn extends BillingClient {
    private static final List<Purchase> owned = new ArrayList<>();

    /** The store's catalogue: product id, type, title, price in micros, formatted price, billing period. */
    private static final Object[][] CATALOGUE = {
            {"sku_license_monthly", ProductType.SUBS, "Premium (monthly)", 1990000L, "$1.99", "P1M"},
            {"sku_premium", ProductType.SUBS, "Premium (yearly)", 9990000L, "$9.99", "P1Y"},
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private int state = ConnectionState.DISCONNECTED;

    public PlayBillingStandIn(Context context, PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test-only: the purchases the store reports as owned (replaces any earlier ones). */
    public static void setOwnedPurchases(List<Purchase> purchases) {
        synchronized (owned) {
            owned.clear();
            owned.addAll(purchases);
        }
    }

    private static List<Purchase> ownedOfType(String type) {
        List<Purchase> result = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                for (String id : p.getProducts()) {
                    if (type.equals(typeOf(id))) {
                        result.add(p);
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static String typeOf(String productId) {
        for (Object[] row : CATALOGUE) {
            if (row[0].equals(productId)) {
                return (String) row[1];
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static ProductDetails details(Object[] row) throws JSONException {
        String json = "{\"productId\":\"" + row[0] + "\",\"type\":\"" + row[1] + "\",\"title\":\"" + row[2]
                + "\",\"name\":\"" + row[2] + "\",\"description\":\"" + row[2] + "\",\"skuDetailsToken\":\"token_" + row[0]
                + "\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"" + row[0] + "_base\",\"offerIdToken\":\"offer_" + row[0]
                + "\",\"offerTags\":[],\"pricingPhases\":[{\"priceAmountMicros\":" + row[3]
                + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + row[4] + "\",\"billingPeriod\":\"" + row[5]
                + "\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}";
        return new ProductDetails(json);
    }

    private boolean connected() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds, reported as OK on the next main-loop turn; the library binds to
        // the Play Store's billing service, and that setup can fail.
        state = ConnectionState.CONNECTING;
        main.post(() -> {
            state = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return connected();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!connected()) {
            main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"),
                    QueryProductDetailsResult.create(Collections.emptyList(), Collections.emptyList())));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (Object p : params.zza()) {
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) p;
                for (Object[] row : CATALOGUE) {
                    if (row[0].equals(product.zza()) && row[1].equals(product.zzb())) {
                        found.add(details(row));
                    }
                }
            }
        } catch (JSONException e) {
            main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.ERROR, e.getMessage()),
                    QueryProductDetailsResult.create(Collections.emptyList(), Collections.emptyList())));
            return;
        }
        // Products missing from the catalogue are simply dropped; the library lists them among the
        // result's unfetched products, which here are always empty.
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                QueryProductDetailsResult.create(found, Collections.emptyList())));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!connected()) {
            main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"),
                    Collections.emptyList()));
            return;
        }
        List<Purchase> list = ownedOfType(params.zza());
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        // The flow starts, but no payment can be made here: it ends unpaid.
        main.post(() -> purchasesListener.onPurchasesUpdated(
                result(BillingResponseCode.ERROR, "The payment was not completed."), null));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // There is no connection check here, unlike the library's SERVICE_DISCONNECTED answer; a
        // matching token is removed from the owned list that every client shares.
        String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (owned) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(token)) {
                    owned.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        BillingResult r = removed ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> listener.onConsumeResponse(r, token));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Only checks that the token is owned: the purchase is not marked acknowledged, so later
        // queries return it unchanged, unlike the library.
        String token = params.getPurchaseToken();
        boolean found = false;
        synchronized (owned) {
            for (Purchase p : owned) {
                found |= p.getPurchaseToken().equals(token);
            }
        }
        BillingResult r = found ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature, subscriptions included, is reported unsupported; the library answers OK
        // for the features the installed Play Store supports.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported");
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported");
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported");
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported");
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        main.post(() -> listener.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported"), null));
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        main.post(() -> listener.onExternalOfferReportingDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported"), null));
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        main.post(() -> listener.onBillingConfigResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported"), null));
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        main.post(() -> listener.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported")));
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        main.post(() -> listener.onExternalOfferAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported")));
    }
}

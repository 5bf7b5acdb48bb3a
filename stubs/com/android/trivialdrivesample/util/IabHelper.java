/*
 * Stand-in for the in-app billing helper and the store behind it; no store is reachable here. The
 * store answers unpaid: what it lists and what the account owns is this class's state, which only a
 * test's own call fills (storeLists, storeOwns); by default nothing is listed and nothing is owned.
 * Setup succeeds when the store package com.android.vending is installed. The purchase flow starts
 * the store's buy screen for result; only a RESULT_OK answer carrying the purchase JSON and its
 * signature gives a purchase. Queries and consumes finish on the main looper.
 */
package com.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {

    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_PURCHASE_FAILED = -1005;

    private static final Map<String, SkuDetails> storeListed = new LinkedHashMap<>();
    private static final Map<String, Purchase> storeOwned = new LinkedHashMap<>();

    /** The store lists this product. */
    public static void storeLists(SkuDetails details) {
        storeListed.put(details.getSku(), details);
    }

    /** The account owns this purchase. */
    public static void storeOwns(Purchase purchase) {
        storeOwned.put(purchase.getSku(), purchase);
    }

    public static boolean storeOwnsSku(String sku) {
        return storeOwned.containsKey(sku);
    }

    public static void storeClear() {
        storeListed.clear();
        storeOwned.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private boolean debugLog;
    private boolean setupDone;
    private boolean asyncInProgress;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key is ignored here; the real helper keeps it to verify the signature of each
     * purchase that handleActivityResult receives, and this stub makes no such check.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            setupDone = true;
        } catch (PackageManager.NameNotFoundException e) {
            setupDone = false;
        }
        logDebug("Setup done: " + setupDone);
        final IabResult result = setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        handler.post(() -> listener.onIabSetupFinished(result));
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public boolean asyncInProgress() {
        return asyncInProgress;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // The real helper throws IllegalStateException when another async operation is still
        // running; this stub starts a query, purchase or consume regardless.
        asyncInProgress = true;
        handler.post(() -> {
            asyncInProgress = false;
            if (querySkuDetails) {
                // A null moreSkus throws here, though the real helper accepts null; the real
                // helper also fetches details for the skus already owned, while this stub fetches
                // only those in moreSkus.
                for (String sku : moreSkus) {
                    if (storeListed.containsKey(sku)) {
                        skuDetails.put(sku, storeListed.get(sku));
                    }
                }
            }
            logDebug("Inventory: " + storeOwned.keySet());
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                    new Inventory(new ArrayList<>(storeOwned.values())));
        });
    }

    /** The details that the last query brought for these skus. */
    public List<SkuDetails> getSkuDetails(List<String> skus) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            if (skuDetails.containsKey(sku)) {
                details.add(skuDetails.get(sku));
            }
        }
        return details;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        asyncInProgress = true;
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE)
                .putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode == Activity.RESULT_OK && purchaseData != null && signature != null) {
            try {
                Purchase purchase = new Purchase(purchaseData, signature);
                storeOwns(purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                return true;
            } catch (JSONException e) {
                logDebug("Bad purchase data: " + e);
            }
        }
        // Every failure gets this one code, whereas the real helper gives distinct codes for a
        // cancel, missing response data or a failed signature check.
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_PURCHASE_FAILED,
                "Purchase not completed, result code " + resultCode), null);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        asyncInProgress = true;
        handler.post(() -> {
            asyncInProgress = false;
            boolean owned = storeOwned.remove(purchase.getSku()) != null;
            logDebug("Consumed " + purchase.getSku() + ": " + owned);
            listener.onConsumeFinished(purchase, owned
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        });
    }
}

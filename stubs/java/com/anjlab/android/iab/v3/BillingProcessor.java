// Stand-in for the in-app billing library: no store is here, so every purchase and subscription
// answers unpaid (onBillingError), unless a test's own call to payNextPurchase() set the next one
// to be paid; that one reaches onProductPurchased with its product id and a fresh token.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean nextPurchasePaid;

    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    /** A test's own call: the next purchase or subscription is paid. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        return buy(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return buy(productId);
    }

    /**
     * Answers at once, inside purchase() or subscribe(); the real library answers only after
     * Google Play's purchase screen.
     */
    private boolean buy(String productId) {
        if (!nextPurchasePaid) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return false;
        }
        nextPurchasePaid = false;
        handler.onProductPurchased(productId, new TransactionDetails(UUID.randomUUID().toString()));
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}

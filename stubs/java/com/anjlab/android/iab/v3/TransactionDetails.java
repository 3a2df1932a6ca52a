// Stand-in for the in-app billing library: a completed purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String purchaseToken) {
        purchaseInfo = new PurchaseInfo(purchaseToken);
    }

    public static class PurchaseInfo {

        public final PurchaseData purchaseData;

        PurchaseInfo(String purchaseToken) {
            purchaseData = new PurchaseData();
            purchaseData.purchaseToken = purchaseToken;
        }
    }

    /**
     * Holds only the token, unlike the library's fuller purchase data.
     */
    public static class PurchaseData {
        public String purchaseToken;
    }
}

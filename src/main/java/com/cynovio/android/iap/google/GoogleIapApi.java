/*
 * Declares the Play Billing operations that GoogleIapServiceImpl provides on top of IapClient: SKU
 * and purchase queries, server verification, consume and acknowledge, and launching the purchase
 * flow. launchPurchaseFlow returns nothing. Its outcome arrives later through
 * PurchasesUpdatedListener as a list of UpdatedPurchase entries, each pairing a billing Purchase
 * with the ProductTransaction it was matched to, if any. GoogleIapApiBuilder checks the required
 * settings before it constructs the implementation.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;

import util.ThreadChecker;

import core.ServiceZone;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.IapClient;
import iap.purchase.ErrorInfo;
import iap.purchase.PurchaseItem;
import z9.ProductTransaction;
import z9.Transaction;

public interface GoogleIapApi extends IapClient {

    /**
     * PurchasesUpdatedListener used internally to receive purchase result.
     */
    interface PurchasesUpdatedListener {
        /**
         * Handle a result for purchases updated.
         *
         * @param result    the result of purchases updated
         * @param purchases list of purchases
         */
        void onPurchasesUpdated(ErrorInfo result,
                                List<UpdatedPurchase> purchases);
    }

    String getClientVersion();

    List<Purchase> queryPurchases(String skuType) throws IapException;

    SkuDetails querySkuDetail(String productType, String productId) throws IapException;

    List<SkuDetails> querySkuDetails(String productType, List<String> productIds) throws IapException;

    PurchaseItem createPurchaseRequest(Purchase purchase,
                                       String productId,
                                       float localPrice,
                                       String currencyCode,
                                       String paymentSeq) throws IapException;

    void consumePurchase(Purchase purchase) throws IapException;

    PurchaseItem requestPurchaseVerify(Purchase purchase,
                                       String paymentSeq,
                                       String accessToken) throws IapException;

    void acknowledgePurchase(Purchase purchase) throws IapException;

    void launchPurchaseFlow(Activity activity, SkuDetails skuDetail, ProductTransaction transaction);

    /**
     * Builder of {@link GoogleIapApi}
     */
    final class GoogleIapApiBuilder {
        private final Context context;
        private String appKey;
        private PurchasesUpdatedListener listener;
        private ServiceZone serviceZone;

        GoogleIapApiBuilder(Context context) {
            this.context = context;
        }

        GoogleIapApiBuilder setPurchaseUpdatedListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        GoogleIapApiBuilder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        GoogleIapApiBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * appKey must be non-empty, and serviceZone and listener must be non-null, or
         * ThreadChecker rejects the build. The context is not checked.
         */
        GoogleIapApi build() {
            ThreadChecker.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            ThreadChecker.checkNotNull(serviceZone, "Service zone cannot be null.");
            ThreadChecker.checkNotNull(listener, "Purchase updated listener cannot be null.");
            return new GoogleIapServiceImpl(context, appKey, serviceZone, listener);
        }
    }

    /**
     * Either field may be null: a failed purchase carries no Purchase, and a purchase not matched
     * to the pending transaction carries no Transaction.
     */
    final class UpdatedPurchase {
        private final Purchase purchase;
        private final Transaction transaction;

        UpdatedPurchase(Purchase purchase, Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        /**
         * putOpt drops null values, so a missing purchase or transaction simply has no key in the
         * JSON.
         */
        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("Purchase", purchase);
        }

        /**
         * Returns null instead of throwing when JSON building fails, so toString then prints
         * "UpdatedPurchase: null".
         */
        String toJsonString() {
            String result = null;
            try {
                result = toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public String toString() {
            return "UpdatedPurchase: " + toJsonString();
        }
    }
}

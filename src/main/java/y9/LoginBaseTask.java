/*
 * Reprocesses the current user's store purchases, one product type at a time, and turns each one
 * into a PurchaseData that holds either the delivered item or the error. reprocessAllPurchases
 * runs "inapp" and then "subs" through reprocessPurchases. For each type, reprocessPurchases
 * queries the store, runs each purchase through the inherited processPurchase, and for "inapp"
 * also appends the results of the legacy reprocessor. A failure on one purchase is recorded as an
 * entry and is not thrown.
 */
package y9;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.ArrayList;
import java.util.List;

import iap.purchase.ErrorInfo;
import iap.purchase.IapLogger;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;

abstract class LoginBaseTask<T> extends PurchaseProcessingTask<T> {
    LoginBaseTask(GoogleIapApi iapService, String method, IapAccount account) {
        super(iapService, method, account);
    }

    /**
     * Never throws. If queryPurchases fails for "inapp", that type adds nothing (its legacy
     * reprocessing is skipped too), and "subs" is still processed.
     */
    List<PurchaseData> reprocessAllPurchases() {
        List<PurchaseData> results = new ArrayList<>();
        String[] productTypes = {"inapp", "subs"};
        for (String productType : productTypes) {
            try {
                results.addAll(reprocessPurchases(productType));
            } catch (IapException ignored) {
                // Proceed to the next product type.
            }
        }

        return results;
    }

    /**
     * Throws only when the store query fails. Each per-purchase failure becomes an error entry, so
     * the list has one entry per queried purchase, plus the legacy entries for "inapp".
     */
    List<PurchaseData> reprocessPurchases(String productType) throws IapException {
        // Process the purchases presented by the current user.
        List<Purchase> purchases = queryPurchases(productType);
        if (!purchases.isEmpty()) {
            logInfo("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + productType + ", " + purchases.size() + " purchases).");
        }

        List<PurchaseData> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLogger.info("GoogleIapTask", "Purchase: " + purchase);

            PurchaseData result;
            try {
                // Report the reprocess purchase started event.
                logReprocessStart(purchase);

                // Passing a null transaction makes processPurchase resolve the purchase
                // information from the purchase itself. If it throws, the end event below is not
                // logged.
                PurchaseItem purchaseItem = processPurchase(purchase, null);
                result = new PurchaseData(ErrorInfo.success(), purchaseItem);

                // Report the reprocess purchase finished event.
                logReprocessEnd(purchase);
            } catch (IapException e) {
                IapException error = e;
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + error);

                result = new PurchaseData(error);
            }

            results.add(result);
        }

        // Only "inapp" pulls in legacy purchases. For example, 3 store purchases and 2 legacy ones
        // give 5 entries. If the legacy task throws, it adds a single error entry instead.
        if ("inapp".equals(productType)) {
            // Process the legacy purchases dispatched from the previous version.
            try {
                List<PurchaseData> legacyReprocessResults = createLegacyReprocessor().create().call();
                results.addAll(legacyReprocessResults);
            } catch (IapException e) {
                IapException error = e;
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + error);

                results.add(new PurchaseData(error));
            }
        }

        return results;
    }
}

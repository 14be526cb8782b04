/*
 * Gives purchase-processing tasks a way to reprocess a single store purchase chosen by product ID,
 * logging reprocess start and end events around processPurchase.
 */
package y9;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import iap.purchase.PurchaseItem;

abstract class PurchaseBaseTask<T> extends PurchaseProcessingTask<T> {
    PurchaseBaseTask(GoogleIapApi iapService, String method, IapAccount account) {
        super(iapService, method, account);
    }

    /**
     * Returns the item for the first queried purchase whose product ID matches; later matches are
     * ignored. Returns null when none match. productId must be non-null because equals is called
     * on it. Query and processing exceptions propagate, and then the end event is not logged.
     */
    PurchaseItem reprocessPurchase(String productType, String productId) throws IapException {
        for (Purchase purchase : queryPurchases(productType)) {
            if (productId.equals(getProductIdOrNull(purchase))) {
                logInfo("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + productType + ").");

                // Report the reprocess purchase started event.
                logReprocessStart(purchase);

                // Process the purchase.
                PurchaseItem purchaseItem = processPurchase(purchase, null);

                // Report the reprocess purchase finished event.
                logReprocessEnd(purchase);

                return purchaseItem;
            }
        }

        return null;
    }
}

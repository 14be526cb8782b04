/*
 * Returns the current user's consumable purchases. First, the store's "inapp" purchases and the
 * legacy purchases are reprocessed so that undelivered ones are handled before the query. The
 * includeAll flag is passed through to queryConsumablePurchases. A success event is logged only
 * when the list is non-empty.
 */
package y9;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

import iap.purchase.IapLogger;
import iap.purchase.PurchaseItem;
import app.iap.logging.PurchaseRecord;

/**
 * The task that queries the consumable purchases.
 */
class QueryConsumablePurchasesTask extends LoginBaseTask<List<PurchaseItem>> {
    /**
     * Forwarded unchanged to queryConsumablePurchases.
     */
    private final boolean includeAll;

    QueryConsumablePurchasesTask(GoogleIapApi iapService, IapAccount account, boolean includeAll) {
        super(iapService, "QUERY_CONSUMABLE_PURCHASES", account);

        this.includeAll = includeAll;
    }

    @Override
    public List<PurchaseItem> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the consumable purchases query task.");

        //##########################################################################################
        // Check the user information first
        checkUserId();
        //##########################################################################################

        //##########################################################################################
        // Reprocess the existing purchases
        reprocessPurchases("inapp");
        //##########################################################################################

        //##########################################################################################
        // Query all the consumable purchases
        List<PurchaseItem> purchases = queryConsumablePurchases(includeAll);
        //##########################################################################################

        // Report the event of the query purchases task.
        IapLogger.info("GoogleIapTask", "Consumable purchases query was successful: " + purchases);
        // An empty list is returned without a success event.
        if (!purchases.isEmpty()) {
            PurchaseRecord record = PurchaseRecord.builder()
                    .purchaseItems(purchases)
                    .build();

            logSuccessEvent("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchases.size() + " purchases).", record);
        }

        return purchases;
    }
}

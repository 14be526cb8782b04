/*
 * Returns the current user's activated purchases. Before that, any store subscription purchase
 * whose product ID is missing from the activated list is brought in through processPurchase. The
 * activated list is then queried again so newly delivered items appear. The includeHidden flag
 * goes to both activated queries. A success event is logged only when the final list is non-empty.
 */
package y9;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.ArrayList;
import java.util.List;

import iap.purchase.IapLogger;
import iap.purchase.PurchaseItem;
import app.iap.logging.PurchaseRecord;

/**
 * The task that queries the activated purchases.
 */
class QueryActivatedPurchasesTask extends PurchaseBaseTask<List<PurchaseItem>> {
    /**
     * Forwarded unchanged to every queryActivatedPurchases call.
     */
    private final boolean includeHidden;

    QueryActivatedPurchasesTask(GoogleIapApi iapService, IapAccount account, boolean includeHidden) {
        super(iapService, "QUERY_ACTIVATED_PURCHASES", account);

        this.includeHidden = includeHidden;
    }

    /**
     * Matches by product ID only. A store purchase is new when no activated item has the same ID.
     * An empty activated list makes every purchase new. A purchase whose ID is null never matches,
     * so it counts as new. Each activated item needs a non-null product ID because equals is
     * called on it.
     */
    List<Purchase> filterNewPurchases(List<Purchase> purchaseList, List<PurchaseItem> purchases) {
        List<Purchase> unknownPurchases = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            boolean isKnown = false;
            for (PurchaseItem purchaseItem : purchases) {
                String purchaseProductId = getProductIdOrNull(purchase);
                String purchaseItemProductId = purchaseItem.getProductId();

                if (purchaseItemProductId.equals(purchaseProductId)) {
                    isKnown = true;
                    break;
                }
            }

            if (!isKnown) {
                unknownPurchases.add(purchase);
            }
        }

        return unknownPurchases;
    }

    @Override
    public List<PurchaseItem> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the activated purchase query task.");

        //##########################################################################################
        // Check the user information first
        checkUserId();
        //##########################################################################################

        //##########################################################################################
        // Get the subscription purchases
        List<Purchase> unacknowledgedSubscriptions = queryPurchases("subs");

        // Query all the activated purchases.
        List<PurchaseItem> purchases = queryActivatedPurchases(includeHidden);
        // Filter the purchases which are not among the activated purchases.
        List<Purchase> newPurchases = filterNewPurchases(unacknowledgedSubscriptions, purchases);
        // Failures are swallowed per purchase, so one bad subscription does not stop the query.
        for (Purchase purchase : newPurchases) {
            try {
                processPurchase(purchase, null);
            } catch (IapException ignored) {
                // Proceed to the next purchase.
            }
        }
        // The second query runs whenever any new purchase was tried, even if every attempt failed.
        if (!newPurchases.isEmpty()) {
            purchases = queryActivatedPurchases(includeHidden);
        }
        //##########################################################################################

        // Report the event of the query purchases task.
        IapLogger.info("GoogleIapTask", "Activated purchases query was successful: " + purchases);
        // An empty list is still returned but logs no success event.
        if (!purchases.isEmpty()) {
            PurchaseRecord record = PurchaseRecord.builder()
                    .purchaseItems(purchases)
                    .build();

            logSuccessEvent("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + purchases.size() + " purchases).", record);
        }

        return purchases;
    }
}

/*
 * Replays purchases kept in an on-device LegacyPurchaseStore. Each stored purchase goes through
 * processPurchase and becomes a PurchaseData. The stored entry is deleted when processing
 * succeeded or ended with code 8; otherwise it stays for a later run. Returns one entry per stored
 * purchase, and an empty list when the store returns null.
 */
package y9;

import android.content.Context;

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
import w9.LegacyPurchaseStore;
import w9.LegacyPurchaseStore.LegacyPurchaseEntry;

/**
 * The task that should be processed the purchases of the previous version.
 */
class ReprocessLegacyPurchasesTask extends PurchaseProcessingTask<List<PurchaseData>> {
    /**
     * Taken from iapService at construction and used to open the legacy store on each call.
     */
    private final Context context;

    ReprocessLegacyPurchasesTask(GoogleIapApi iapService, String method, IapAccount account) {
        super(iapService, method, account);

        this.context = iapService.getContext();
    }

    @Override
    public List<PurchaseData> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        // A new store object is opened on every call.
        LegacyPurchaseStore legacyStore = new LegacyPurchaseStore(context);

        // Get all the legacy purchases.
        List<LegacyPurchaseEntry> legacyPurchases = legacyStore.getPurchases();
        IapLogger.info("GoogleIapTask", (legacyPurchases != null ? legacyPurchases.size() : 0) + " legacy purchases exist.");

        List<PurchaseData> results = new ArrayList<>();
        // A null list is treated as empty, so no events are logged and an empty result is
        // returned.
        if (legacyPurchases != null) {
            if (!legacyPurchases.isEmpty()) {
                logInfo("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }

            for (LegacyPurchaseEntry entry : legacyPurchases) {
                Purchase purchase = entry.getPurchase();

                IapLogger.info("GoogleIapTask", "Legacy purchase: " + purchase);

                PurchaseData purchaseData;
                try {
                    PurchaseItem purchaseItem = processPurchase(purchase, null);
                    purchaseData = new PurchaseData(ErrorInfo.success(), purchaseItem);
                } catch (IapException e) {
                    IapException error = e;
                    IapLogger.error("GoogleIapTask", "Failed to reprocess legacy purchase: " + error);

                    purchaseData = new PurchaseData(error);
                }

                // Success or code 8 removes the entry. Any other failure keeps it. For example, a
                // failed verification with another code leaves the purchase stored and reports it
                // in the results.
                if (purchaseData.isSuccess() || purchaseData.getCode() == 8) {
                    String purchaseToken = entry.getPurchaseToken();

                    IapLogger.info("GoogleIapTask", "Delete the legacy purchase(" + purchaseToken + ") in the database.");
                    logInfo("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + purchaseToken + ") in the database.");

                    // Deletion is keyed by the entry's purchase token.
                    legacyStore.delete(purchaseToken);
                }

                results.add(purchaseData);
            }
        }

        IapLogger.info("GoogleIapTask", "Legacy purchases reprocessing task finished: " + results);
        return results;
    }
}

/*
 * Handles the outcome passed to the purchase-update callback: a result plus the updated purchases.
 * On a non-failure result, each purchase's state is logged, and the purchase is verified and
 * delivered through processPurchase using the transaction attached to it. Only items owned by the
 * current user are kept. On a failure result, a cancel or failure event is logged for each
 * purchase that carries a ProductTransaction, and a single entry holding the result is returned.
 */
package y9;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapApi.UpdatedPurchase;

import java.util.ArrayList;
import java.util.List;

import cf.PromotionUtils;
import iap.purchase.ErrorInfo;
import iap.purchase.IapErrors;
import iap.purchase.IapLogger;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;
import iap.purchase.DefaultResults;
import z9.ProductTransaction;
import z9.Transaction;

/**
 * The task that notify the outcome of the purchase.
 */
class ProcessPurchaseResultTask extends PurchaseProcessingTask<List<PurchaseData>> {
    /**
     * Callback status. isFailure() picks the branch in call(), and getCode() picks between cancel
     * and failure events.
     */
    private final ErrorInfo result;
    /**
     * May be null. On a non-failure result, null yields a single NULL_PURCHASES error entry.
     */
    private final List<UpdatedPurchase> updatedPurchases;

    ProcessPurchaseResultTask(GoogleIapApi iapService, IapAccount account, ErrorInfo result,
                              List<UpdatedPurchase> updatedPurchases) {
        super(iapService, "UPDATE_PURCHASES", account);

        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Only logs a cancel event, keyed by payment sequence, for each purchase whose transaction is
     * a ProductTransaction. Other transaction types, and null transactions, are skipped because
     * instanceof is false for them.
     */
    private void consumePurchases(List<UpdatedPurchase> purchases) {
        if (purchases == null) {
            return;
        }

        for (UpdatedPurchase purchase : purchases) {
            Transaction info = purchase.getTransaction();
            if (info instanceof ProductTransaction) {
                ProductTransaction purchaseInfo = (ProductTransaction) info;

                // Report the event to cancel a purchase without processing the verification.
                logPurchasedCanceled(purchaseInfo.getPaymentSeq());
            }
        }
    }

    /**
     * Mirrors consumePurchases but logs a failure event, again only for ProductTransaction
     * entries.
     */
    private void acknowledgePurchases(List<UpdatedPurchase> purchases) {
        if (purchases == null) {
            return;
        }

        for (UpdatedPurchase purchase : purchases) {
            Transaction info = purchase.getTransaction();
            if (info instanceof ProductTransaction) {
                ProductTransaction purchaseInfo = (ProductTransaction) info;

                // Report the event to fail a purchase without processing the verification.
                logPurchasedFailed(purchaseInfo.getPaymentSeq());
            }
        }
    }

    @Override
    public List<PurchaseData> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the purchases updating task.\n" +
                "resultCode: " + result.getCode() + "\n" +
                "resultMessage: " + result.getMessage() + "\n" +
                "updatedPurchases: " + updatedPurchases);

        // Report the event to calling the purchase update callback.
        String logMessage = "Update purchase(code: " + result.getCode() + ", message: " + result.getMessage() + ", " +
                (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases).";

        // Holds at most one entry per updated purchase. Skipped purchases add nothing.
        List<PurchaseData> purchaseDataResult = new ArrayList<>();
        if (!result.isFailure()) {
            // A successful callback without a list is treated as an error rather than as "no
            // purchases".
            if (updatedPurchases == null) {
                IapException error = IapErrors.NULL_PURCHASES;
                logErrorEvent("UPDATE_PURCHASES", logMessage, error);

                purchaseDataResult.add(new PurchaseData(error));
                return purchaseDataResult;
            } else {
                logInfo("UPDATE_PURCHASES", logMessage);

                // Process the updated purchases.
                for (UpdatedPurchase updatedPurchase : updatedPurchases) {
                    IapLogger.info("GoogleIapTask", "Updated purchase: " + updatedPurchase);

                    Purchase purchase = updatedPurchase.getPurchase();
                    // An entry without a Purchase produces no result and no event.
                    if (purchase == null) {
                        continue;
                    }

                    // Logging only. Pending and other non-purchased purchases still go to
                    // processPurchase, where verifyPurchase rejects them with INVALID_PURCHASE.
                    if (PromotionUtils.isPurchased(purchase)) {
                        logPurchaseSuccess(purchase);
                    } else if (PromotionUtils.isPending(purchase)) {
                        logPurchasePending(purchase);
                    } else {
                        logPurchaseFailed(purchase);
                    }

                    //##################################################################################
                    // Verify the transaction and delivery item to the recipient.
                    //##################################################################################
                    Transaction transaction = updatedPurchase.getTransaction();

                    PurchaseData purchaseData;
                    try {
                        // A null transaction makes processPurchase resolve it from the purchase
                        // itself.
                        PurchaseItem purchaseItem = processPurchase(purchase, transaction);

                        // Process only the purchases owned by the current user.
                        if (purchaseItem.getUserId().equals(getValidUserId())) {
                            purchaseData = new PurchaseData(DefaultResults.SUCCESS, purchaseItem);
                        } else {
                            continue;
                        }
                    } catch (IapException e) {
                        IapException error = e;
                        IapLogger.error("GoogleIapTask", "Failed to purchase: " + error);

                        // A failure is recorded only when a transaction was attached. For example,
                        // a pending purchase with no transaction fails verification and leaves no
                        // entry.
                        if (transaction == null) continue;

                        purchaseData = new PurchaseData(error);
                    }

                    purchaseDataResult.add(purchaseData);
                }
            }
        } else {
            logErrorEvent("UPDATE_PURCHASES", logMessage, IapErrors.fromErrorInfo(result));

            // Code 1 leads to cancel events; every other failure code leads to failure events.
            if (result.getCode() == 1) {
                consumePurchases(updatedPurchases);
            } else {
                acknowledgePurchases(updatedPurchases);
            }

            // Always exactly one entry, holding the callback result itself.
            purchaseDataResult.add(new PurchaseData(result));
            return purchaseDataResult;
        }

        IapLogger.info("GoogleIapTask", "Purchases updating task finished: " + purchaseDataResult);
        return purchaseDataResult;
    }
}

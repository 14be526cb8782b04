/*
 * Returns the current user's subscription statuses after checkUserId, passing includeExpired
 * through to querySubscriptionsStatus. A success event is logged only when the list is non-empty.
 */
package y9;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

import iap.purchase.IapLogger;
import iap.purchase.SubscriptionStatus;
import app.iap.logging.PurchaseRecord;

/**
 * The task that queries the status of the subscriptions.
 */
class QuerySubscriptionsTask extends GoogleIapTask<List<SubscriptionStatus>> {
    /**
     * Forwarded unchanged to querySubscriptionsStatus.
     */
    private final boolean includeExpired;

    QuerySubscriptionsTask(GoogleIapApi iapService, IapAccount account, boolean includeExpired) {
        super(iapService, "QUERY_SUBSCRIPTIONS_STATUS", account);

        this.includeExpired = includeExpired;
    }

    @Override
    public List<SubscriptionStatus> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the subscriptions status query task.");

        //##########################################################################################
        // Check the user information first
        checkUserId();
        //##########################################################################################

        // Query the status of all the subscriptions.
        List<SubscriptionStatus> subscriptions = querySubscriptionsStatus(includeExpired);

        // Report the event of the query subscriptions task.
        IapLogger.info("GoogleIapTask", "Subscriptions status query was successful: " + subscriptions);
        // An empty list is still returned; only the local log line records it.
        if (!subscriptions.isEmpty()) {
            PurchaseRecord record = PurchaseRecord.builder()
                    .subscriptionStatusList(subscriptions)
                    .build();

            logSuccessEvent("QUERY_SUBSCRIPTIONS_STATUS", "Subscriptions status query was successful(" + subscriptions.size() + " purchases).", record);
        }

        return subscriptions;
    }
}

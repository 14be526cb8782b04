/*
 * Connection callback for a purchase flow. Connection errors and a missing library client go to
 * the purchase listener through notifyPurchases, with no purchases. Otherwise the flow is launched
 * on the main thread, and its outcome later arrives through BillingClientImpl.onPurchasesUpdated.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import util.MainThreadRunner;

class LaunchFlowRequest implements BillingClientImpl.ServiceRequest {
    final BillingClientImpl client;
    final Activity activity;
    final BillingFlowParams params;

    LaunchFlowRequest(BillingClientImpl client, Activity activity, BillingFlowParams params) {
        this.client = client;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onConnected(BillingResult errorCode) {
        if (BillingUtils.isError(errorCode)) {
            client.notifyPurchases(errorCode, null);
            return;
        }

        if (client.billingClient == null) {
            client.notifyPurchases(BillingResponses.clientNull, null);
            return;
        }

        // It is posted so the flow always starts on the main thread, whatever thread delivered the
        // connection result.
        MainThreadRunner.post(
                new Runnable() {
                    @Override
                    public void run() {
                        com.android.billingclient.api.BillingClient billingClient = client.billingClient;
                        billingClient.launchBillingFlow(activity, params);
                    }
                });
    }
}

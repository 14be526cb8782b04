/*
 * Exposes the purchase operations as static entry points, so Java code can call, for example,
 * PurchaseStaticApi.requestReceipts(...) without an instance. Every method follows the same two
 * steps. First, if a non-null Activity is given, it is stored on the GamebaseCore singleton with
 * setActivity. Then the call is forwarded to an IapRequestValidator method along with the object
 * from getToastIap(). Results reach the caller only through the callback, since every method
 * returns Unit. No state is kept here; the activity and the IAP object both live in GamebaseCore,
 * and setActivity always runs before the forwarding call.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import app.iap.IapRequestValidator
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NeedInitialized
import com.pridalio.android.gamebase.GamebaseCore.NeedLoggedIn
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

class PurchaseStaticApi {
    companion object PurchaseStaticWrapper {
        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestReceiptById(activity: Activity?, receiptId: Long, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            // A null activity is not rejected. The activity already cached in GamebaseCore is left
            // as it is, and the null is still passed on to the validator.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // receiptId is forwarded unchanged, and callback may itself be null; the validator
            // receives it as given.
            IapRequestValidator.requestPurchase2(GamebaseCore.getInstance().getToastIap(), activity, receiptId, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestPurchasableItems(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Has the same callback type as requestUnconsumedItems below but forwards to
            // requestItemListAtIapConsole, a different validator call.
            IapRequestValidator.requestItemListAtIapConsole(GamebaseCore.getInstance().getToastIap(), activity, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestReceipts(activity: Activity?, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableReceipt>>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // A null configuration is forwarded as is; this method does not supply a default.
            IapRequestValidator.requestActivatedPurchases2(GamebaseCore.getInstance().getToastIap(), activity, configuration, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestReceiptByProductId(activity: Activity?, productId: String?, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Shares requestPurchaseWithProductId with requestReceiptByProductIdAndKey, passing
            // null in the key position, so the two entry points differ only in that argument.
            IapRequestValidator.requestPurchaseWithProductId(GamebaseCore.getInstance().getToastIap(), activity, productId, null, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestReceiptByProductIdAndKey(activity: Activity?, productId: String?, key: String?, callback: GamebaseDataCallback<PurchasableReceipt>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // With key = null, this call is identical to requestReceiptByProductId(activity,
            // productId, callback).
            IapRequestValidator.requestPurchaseWithProductId(GamebaseCore.getInstance().getToastIap(), activity, productId, key, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestUnconsumedItems(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Forwards to requestItemListPurchasable2, which is not the call used by
            // requestPurchasableItems.
            IapRequestValidator.requestItemListPurchasable2(GamebaseCore.getInstance().getToastIap(), activity, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestUnfinishedReceipts(activity: Activity?, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableReceipt>>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // As in requestReceipts, a configuration is passed through, but the target here is
            // requestItemListOfNotConsumed2.
            IapRequestValidator.requestItemListOfNotConsumed2(GamebaseCore.getInstance().getToastIap(), activity, configuration, callback)
        }

        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun retryPendingTransactions(activity: Activity?, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>?) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The only purchase call whose result is a single PurchasableRetryTransactionResult
            // rather than a receipt or a list.
            IapRequestValidator.requestRetryTransaction2(GamebaseCore.getInstance().getToastIap(), activity, callback)
        }

        /**
         * Unlike the other methods, callback has a non-nullable type here. A Java caller that
         * passes null gets a NullPointerException from Kotlin's parameter check before the body
         * runs.
         */
        @JvmStatic
        @NeedActivityCache
        @NeedInitialized
        @NeedLoggedIn
        fun requestSubscriptionStatus(activity: Activity?, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) {
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            IapRequestValidator.requestSubscriptionsStatus2(GamebaseCore.getInstance().getToastIap(), activity, configuration, callback)
        }
    }
}

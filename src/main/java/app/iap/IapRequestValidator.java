/*
 * Guards each in-app purchase request on a GamebaseToastIap instance before handing it on. Every
 * public method runs the same order of checks. A null callback is only logged, and the call then
 * returns silently. Otherwise the first failed check reports once through the callback, with null
 * data and a GamebaseError. Only when all checks pass is the call handed to the instance, with the
 * same callback, which then gets the real result. Argument errors carry code 3 with an appended
 * message. A missing instance is checked last and carries code 1 with no message. No state is kept
 * between calls.
 */
package app.iap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.util.List;

import app.util.StringUtil;

/**
 * Holds only static wrappers; callers pass the IAP instance on every call, and the class stores
 * none.
 */
public class IapRequestValidator {

    /**
     * Starts a purchase by numeric item sequence. The order of checks decides which error the
     * caller sees: with both a null activity and a null instance, the activity error with code 3
     * arrives, not code 1.
     */
    public static void requestPurchase2(GamebaseToastIap iapInstance, Activity activity, long itemSeq,
        final GamebaseDataCallback<PurchasableReceipt> callback) {
        // Without a callback there is nowhere to report a failure, so the request is dropped after
        // a warning and nothing is handed on.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestPurchase() failed : activity is null"));
            return;
        }

        // Sequences start at 1: an itemSeq of 0 or -5 fails here with code 3, while 1 is handed on
        // unchanged.
        if (itemSeq < 1) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestPurchase() failed : itemSeq < 1"));
            return;
        }

        // The instance is checked after the arguments, so argument errors take precedence; this
        // error carries code 1 and no appended text.
        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        // From here the callback belongs to the instance; this method never invokes it on the
        // success path.
        iapInstance.requestPurchase(activity, itemSeq, callback);
    }

    /**
     * Needs only an activity and the instance, so after the callback check there are just two
     * checks before the request reaches the console item list call.
     */
    public static void requestItemListAtIapConsole(GamebaseToastIap iapInstance, Activity activity,
        final GamebaseDataCallback<List<PurchasableItem>> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListAtIAPConsole() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestItemListAtIAPConsole() failed : activity is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        iapInstance.requestItemListAtIAPConsole(activity, callback);
    }

    /**
     * The configuration is checked after the activity and before the instance, so a null activity
     * is reported even when the configuration is also null.
     */
    public static void requestActivatedPurchases2(GamebaseToastIap iapInstance, Activity activity,
        PurchasableConfiguration purchasableConfiguration,
        final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestActivatedPurchases() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestActivatedPurchases() failed : activity is null"));
            return;
        }

        // Only null is rejected; the configuration's contents are not inspected and it is passed
        // on as given.
        if (purchasableConfiguration == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestActivatedPurchases() failed : purchasableConfiguration is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        iapInstance.requestActivatedPurchases(activity, purchasableConfiguration, callback);
    }

    /**
     * Purchases by product id string instead of item sequence. The failure messages use the same
     * requestPurchase() text as the sequence variant, so log lines from the two look alike.
     */
    public static void requestPurchaseWithProductId(GamebaseToastIap iapInstance, Activity activity, String gamebaseProductId, String developerPayload,
        final GamebaseDataCallback<PurchasableReceipt> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestPurchase() failed : activity is null"));
            return;
        }

        // StringUtil.isEmpty decides emptiness; an empty id fails with code 3 before the instance
        // is looked at.
        if (StringUtil.isEmpty(gamebaseProductId)) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestPurchase() failed : gamebaseProductId is empty"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        // developerPayload is never checked and reaches the instance exactly as given, including
        // null.
        iapInstance.requestPurchase(activity, gamebaseProductId, developerPayload, callback);
    }

    /**
     * Has the same two checks as the console item list method, but hands the request to the
     * purchasable item list instead.
     */
    public static void requestItemListPurchasable2(GamebaseToastIap iapInstance, Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListPurchasable() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestItemListPurchasable() failed : activity is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        iapInstance.requestItemListPurchasable(activity, callback);
    }

    /**
     * A null configuration fails with code 3 here, as in the active-purchase query, before the
     * instance is checked.
     */
    public static void requestItemListOfNotConsumed2(GamebaseToastIap iapInstance, Activity activity, PurchasableConfiguration purchasableConfiguration,
        final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListOfNotConsumed() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestItemListOfNotConsumed() failed : activity is null"));
            return;
        }

        if (purchasableConfiguration == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestItemListOfNotConsumed() failed : purchasableConfiguration is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        iapInstance.requestItemListOfNotConsumed(activity, purchasableConfiguration, callback);
    }

    /**
     * Takes no item or configuration, so only the activity and the instance are validated.
     */
    public static void requestRetryTransaction2(GamebaseToastIap iapInstance, Activity activity,
        final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestRetryTransaction() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestRetryTransaction() failed : activity is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        iapInstance.requestRetryTransaction(activity, callback);
    }

    /**
     * Checks run callback, then activity, then configuration, then instance, and the first failure
     * ends the call.
     */
    public static void requestSubscriptionsStatus2(GamebaseToastIap iapInstance, Activity activity, PurchasableConfiguration purchasableConfiguration,
        final GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestSubscriptionsStatus() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestSubscriptionsStatus() failed : activity is null"));
            return;
        }

        if (purchasableConfiguration == null) {
            callback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    3,
                    "requestSubscriptionsStatus() failed : purchasableConfiguration is null"));
            return;
        }

        if (iapInstance == null) {
            callback.onCallback(null,
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    1));
            return;
        }

        // The status list and any error come back only through the callback that is passed on
        // here.
        iapInstance.requestSubscriptionsStatus(activity, purchasableConfiguration, callback);
    }
}

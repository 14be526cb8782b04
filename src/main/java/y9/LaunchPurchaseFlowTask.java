/*
 * Starts a store purchase for one product ID. The task checks the user, loads and validates the
 * product, and reprocesses earlier store purchases of the product's type. It then fetches store
 * details, reserves a payment on the server, and launches the billing flow with that reservation.
 * call() returns null once the flow is launched.
 */
package y9;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.Map;

import aa.ProductTypes;
import iap.purchase.IapLogger;
import iap.purchase.ProductItem;
import iap.purchase.ReservationItem;

/**
 * This class handles product purchases.
 */
class LaunchPurchaseFlowTask extends PurchaseBaseTask<Void> {
    /**
     * The activity.
     */
    @NonNull
    private final Activity activity;

    /**
     * The product ID.
     */
    private final String productId;
    /**
     * The developer payload.
     */
    @NonNull
    private final String developerPayload;

    /**
     * Passed as the reservation request's extras. May be null.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * Creates an instance of {@link LaunchPurchaseFlowTask}.
     *
     * @param googleApi        The google api.
     * @param activity         The activity.
     * @param userInfo         The user information.
     * @param productId        The product ID.
     * @param developerPayload The developer payload.
     */
    LaunchPurchaseFlowTask(@NonNull GoogleIapApi googleApi,
                           @NonNull Activity activity,
                           @Nullable IapAccount userInfo,
                           @NonNull String productId,
                           @NonNull @Size(min = 1) String developerPayload,
                           @Nullable Map<String, String> extraParams) {
        // "LAUNCH_PURCHASE" becomes the task label in every logger entry.
        super(googleApi, "LAUNCH_PURCHASE", userInfo);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    /**
     * Earlier in-app purchases are reprocessed, but a failure there is ignored. A failure for
     * subscription or consumable-subscription types propagates and stops call(). Other types are
     * not reprocessed.
     */
    void queryPurchasesByType(@NonNull ProductItem productItem) throws IapException {
        if (ProductTypes.isInApp(productItem)) {
            try {
                reprocessPurchase("inapp", productItem.getProductId());
            } catch (IapException ignored) {
                // A failure here does not stop an in-app purchase.
            }
        } else if (ProductTypes.isSubscription(productItem) || ProductTypes.isConsumableSubscription(productItem)) {
            reprocessPurchase("subs", productItem.getProductId());
        }
    }

    @Override
    public Void call() throws IapException {
        IapLogger.debug("LaunchPurchaseFlowTask", "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\ndeveloperPayload: " + developerPayload);
        checkUserId();

        ProductItem product = queryProductById(productId);
        validateProductPurchase(product);

        queryPurchasesByType(product);

        SkuDetails skuDetails = queryProductDetails(product);
        // A client ID read from the application context is passed as reservePurchase's appUserId
        // argument.
        ReservationItem payment = reservePurchase(product, skuDetails, ProductTypes.getClientId(activity.getApplicationContext()), developerPayload, extraParams);
        launchPurchaseFlow(activity, skuDetails, payment);

        IapLogger.info("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");

        return null;
    }
}

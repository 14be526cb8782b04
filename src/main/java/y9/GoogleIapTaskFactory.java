package y9;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.List;

import iap.purchase.ErrorInfo;
import iap.purchase.IapListeners;
import iap.purchase.CallbackTask;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;
import iap.purchase.PurchaseRequest;
import iap.purchase.SubscriptionStatus;

/**
 * Factory for creating {@link IapTask} for Google.
 */
public class GoogleIapTaskFactory {
    /**
     * Every task created by this factory shares this one client.
     */
    @NonNull
    private final GoogleIapApi googleClient;

    /**
     * The constructor is private, so instances come only from create().
     */
    private GoogleIapTaskFactory(@NonNull GoogleIapApi googleApi) {
        this.googleClient = googleApi;
    }

    /**
     * Creates an instance of {@link GoogleIapTaskFactory}.
     *
     * @param googleApi The google api.
     * @return The instance of {@link GoogleIapTaskFactory}.
     */
    @NonNull
    public static GoogleIapTaskFactory create(@NonNull GoogleIapApi googleApi) {
        return new GoogleIapTaskFactory(googleApi);
    }

    /**
     * Creates a task to launch purchase flow from the given info.
     *
     * @param activity        The activity.
     * @param userId          The user ID.
     * @param purchaseRequest Purchase information to request.
     * @return An instance of {@link IapTask}.
     */
    @NonNull
    public CallbackTask<Void> createLaunchPurchaseTask(@NonNull Activity activity, @NonNull IapAccount userId, @NonNull PurchaseRequest purchaseRequest) {
        return new LaunchPurchaseFlowTask(
                googleClient,
                activity,
                userId,
                purchaseRequest.getProductId(),
                purchaseRequest.getDeveloperPayload(),
                purchaseRequest.getExtras());
    }

    /**
     * Create a task for the user login.
     *
     * @return The task.
     */
    @NonNull
    public CallbackTask<Void> createLoginTask(@Nullable IapAccount userId) {
        return new LoginTask(googleClient, userId);
    }

    /**
     * Creates a task to process purchase results.
     *
     * @param userId           The user information.
     * @param errorInfo        The error result.
     * @param purchasesUpdated The updated purchases result.
     * @return The task.
     */
    @NonNull
    public CallbackTask<List<PurchaseData>> createProductDetailsTask(@NonNull IapAccount userId,
                                                                @NonNull ErrorInfo errorInfo,
                                                                @Nullable List<GoogleIapApi.UpdatedPurchase> purchasesUpdated) {
        return new ProcessPurchaseResultTask(googleClient, userId, errorInfo, purchasesUpdated);
    }

    /**
     * Create a task for the setup billing.
     *
     * @param userId        The user information.
     * @param setupListener The listener to receive the result.
     * @return The task.
     */
    @NonNull
    public CallbackTask<Void> createSetupBillingTask(@NonNull IapAccount userId,
                                                @NonNull IapListeners.SetupListener setupListener) {
        return new QueryProductDetailsTask(googleClient, userId, setupListener);
    }

    /**
     * Creates a task to query the purchase items.
     *
     * @param userId  The user information.
     * @param isLocal {@code true} to query local purchase information, {@code false} otherwise.
     * @return The task.
     */
    @NonNull
    public CallbackTask<List<PurchaseItem>> createConsumablePurchasesTask(@NonNull IapAccount userId, boolean isLocal) {
        return new QueryConsumablePurchasesTask(googleClient, userId, isLocal);
    }

    /**
     * Creates a task to query the products.
     *
     * @param userId The user info.
     * @return The task.
     */
    @NonNull
    public CallbackTask<Pair<List<ProductDetail>, List<ProductItem>>> createProductsTask(@NonNull IapAccount userId) {
        return new QueryProductsTask(googleClient, userId);
    }

    /**
     * Creates a task to query the purchase items.
     *
     * @param userId  The user information.
     * @param isLocal {@code true} to query local purchase information, {@code false} otherwise.
     * @return The task.
     */
    @NonNull
    public CallbackTask<List<PurchaseItem>> createActivatedPurchasesTask(@NonNull IapAccount userId, boolean isLocal) {
        return new QueryActivatedPurchasesTask(googleClient, userId, isLocal);
    }

    /**
     * Creates a task to query the subscriptions status.
     *
     * @param userId  The user information.
     * @param isLocal {@code true} to query local purchase information, {@code false} otherwise.
     * @return The task.
     */
    @NonNull
    public CallbackTask<List<SubscriptionStatus>> createSubscriptionsTask(@NonNull IapAccount userId, boolean isLocal) {
        return new QuerySubscriptionsTask(googleClient, userId, isLocal);
    }
}

package core;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.List;

import iap.purchase.ErrorInfo;
import iap.purchase.IapListeners;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseItem;
import iap.purchase.PurchaseRequest;
import iap.purchase.QueryOptions;
import iap.purchase.SubscriptionStatus;
import iapcallback.ResultListener;

/**
 * The in-app purchase service of one store, as IapServices creates it from a ServiceConfig.
 * Results arrive on the main thread; purchase results go to the config's result callback.
 */
public interface IapService {

    /**
     * Only a setter; the interface says nothing about whether this must come before startSetup.
     */
    void setUserId(String userId);

    void startSetup(@NonNull IapListeners.SetupListener listener);

    /**
     * No listener is passed; the outcome of the purchase goes to the config's result callback.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull PurchaseRequest request);

    void queryProducts(@NonNull ResultListener<ErrorInfo, ProductsResult> listener);

    void queryConsumablePurchases(@NonNull QueryOptions options, @NonNull ResultListener<ErrorInfo, List<PurchaseItem>> listener);

    void queryActivatedPurchases(@NonNull QueryOptions options, @NonNull ResultListener<ErrorInfo, List<PurchaseItem>> listener);

    void querySubscriptionsStatus(boolean includeExpired, @NonNull ResultListener<ErrorInfo, List<SubscriptionStatus>> listener);

    /**
     * After this call the service is not expected to take further requests.
     */
    void dispose();

    /**
     * The products that the store sells (with their store prices) and those it could not.
     */
    final class ProductsResult {
        private final List<ProductDetail> products;
        private final List<ProductItem> invalidProducts;

        /**
         * Both lists are kept as passed, not copied, so later changes by the caller show through
         * the getters. Neither list is checked for null.
         */
        public ProductsResult(List<ProductDetail> products, List<ProductItem> invalidProducts) {
            this.products = products;
            this.invalidProducts = invalidProducts;
        }

        public List<ProductDetail> getProducts() {
            return products;
        }

        public List<ProductItem> getInvalidProducts() {
            return invalidProducts;
        }
    }
}

package core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.ActivatedQuery;
import com.cynovio.android.iap.mobill.ActivatedStatus;
import com.cynovio.android.iap.mobill.ChangePurchaseStatusParams;
import com.cynovio.android.iap.mobill.ConsumableQuery;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.ReservePurchaseRequest;
import com.cynovio.android.iap.mobill.SubscriptionStatusRequest;

import java.util.List;

import iap.purchase.ErrorInfo;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseItem;
import iap.purchase.ReservationItem;
import iap.purchase.SubscriptionStatus;

/**
 * A store's in-app purchase client: its store side (setup, product types) and the purchase
 * server calls every store shares. The server calls block and run on a worker thread.
 */
public interface IapClient {

    interface SetupCallback {
        /**
         * Always called with a result, success included; result is never null.
         */
        void onSetupFinished(@NonNull ErrorInfo result);
    }

    void startSetup(SetupCallback callback);

    void dispose();

    /**
     * The product types this store's client can buy.
     */
    String[] getSupportedProductTypes();

    boolean isSupportedProductType(String productType);

    Context getContext();

    String getAppKey();

    String getStoreCode();

    String getClientVersion();

    ServiceZone getServiceZone();

    /**
     * The device country code sent to the purchase server.
     */
    String getClientInfo();

    /**
     * Sets the user whose purchases the later server calls make and query.
     */
    void setUserId(String userId);

    List<ProductItem> queryProducts(ActivatedStatus status) throws IapException;

    /**
     * Throws when no product of the status has this id.
     */
    ProductItem queryProduct(ActivatedStatus status, String productId) throws IapException;

    /**
     * Reserves a purchase on the server before the store flow starts.
     */
    ReservationItem reservePurchase(ReservePurchaseRequest request) throws IapException;

    List<PurchaseItem> queryConsumablePurchases(ConsumableQuery query) throws IapException;

    List<PurchaseItem> queryActivatedPurchases(ActivatedQuery query) throws IapException;

    List<SubscriptionStatus> querySubscriptionsStatus(SubscriptionStatusRequest request) throws IapException;

    /**
     * Blocks until the server accepts the change or throws.
     */
    void changePurchaseStatus(ChangePurchaseStatusParams params) throws IapException;

    void sendPaymentLog(PaymentLog log) throws IapException;
}

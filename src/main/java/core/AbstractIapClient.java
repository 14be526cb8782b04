/*
 * Abstract base for the purchase-server half of IapClient on top of a MobillClient. Each server
 * method calls the Mobill client, converts the reply into the library's model types (ProductItem,
 * PurchaseItem, ReservationItem, SubscriptionStatus), and rethrows any MobillException through
 * toIapException. Store subclasses supply the rest of IapClient (setup, disposal, product types,
 * store code and client version) and can check a store receipt with the protected verify methods.
 * App key, service zone, user id and country code are not stored here but read from the Mobill
 * client on each call.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.ActivatedQuery;
import com.cynovio.android.iap.mobill.ActivatedStatus;
import com.cynovio.android.iap.mobill.ChangePurchaseStatusParams;
import com.cynovio.android.iap.mobill.ConsumableQuery;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.ProductDetails;
import com.cynovio.android.iap.mobill.Purchase2;
import com.cynovio.android.iap.mobill.ReservePurchaseRequest;
import com.cynovio.android.iap.mobill.SubscriptionStatusRequest;
import com.cynovio.android.iap.mobill.VerifyPurchaseRequest;
import com.cynovio.android.iap.mobill.VerifyPurchaseWithPriceRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import iap.purchase.ErrorInfo;
import iap.purchase.IapErrors;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseInfoMapper;
import iap.purchase.PurchaseItem;
import iap.purchase.ReservationItem;
import iap.purchase.SubscriptionStatus;

/**
 * The purchase server side of a store's client: each call goes to the Mobill client and its
 * replies become the library's model; a failed call becomes an IapException.
 */
public abstract class AbstractIapClient implements IapClient {
    private final Context context;
    private final MobillClient mobillClient;

    protected AbstractIapClient(@NonNull Context context, @NonNull MobillClient mobillClient) {
        // The application context outlives any Activity passed in; the given context is kept only
        // when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mobillClient = mobillClient;
    }

    /**
     * The server's result code passes through; a network failure (the Mobill code 1) gets the
     * library's network code, since code 1 means a canceled purchase here.
     */
    @NonNull
    protected static IapException toIapException(@NonNull MobillException e) {
        // Example: a MobillException with code 1 yields IapErrors.NETWORK_ERROR, while any other
        // code, say 5, is kept as 5; the Mobill message and the exception are also passed to the
        // ErrorInfo.
        int code = e.getError().getCode() == 1 ? IapErrors.NETWORK_ERROR : e.getError().getCode();
        return new IapException(new ErrorInfo(code, e.getError().getMessage(), e));
    }

    @NonNull
    private static List<PurchaseItem> toPurchaseItems(@NonNull List<Purchase2> purchases) throws IapException {
        List<PurchaseItem> items = new ArrayList<>();
        for (Purchase2 purchase : purchases) {
            items.add(toPurchaseItem(purchase));
        }
        return items;
    }

    @NonNull
    private static PurchaseItem toPurchaseItem(@NonNull Purchase2 purchase) throws IapException {
        // PurchaseItem parses the purchase's JSON; a JSONException is turned into an IapException
        // so that callers only ever see IapException.
        try {
            return new PurchaseItem(purchase);
        } catch (JSONException e) {
            throw IapErrors.fromJsonException(e);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppKey() {
        return mobillClient.getAppKey();
    }

    @Override
    public ServiceZone getServiceZone() {
        // The zone is whatever the Mobill client's getConfig returns; this class keeps no zone of
        // its own.
        return mobillClient.getConfig();
    }

    @Override
    public void setUserId(String userId) {
        // Only forwarded: the user id lives in the Mobill client, and getUserId reads it back from
        // there.
        mobillClient.setUserId(userId);
    }

    /**
     * Not part of IapClient; it returns the id that setUserId last handed to the Mobill client.
     */
    public String getUserId() {
        return mobillClient.getUserId();
    }

    /**
     * The country code the purchase server is told about the client.
     */
    @Override
    public String getClientInfo() {
        return mobillClient.getCountryCode();
    }

    @Override
    public List<ProductItem> queryProducts(ActivatedStatus status) throws IapException {
        try {
            List<ProductItem> products = new ArrayList<>();
            // The status is passed straight to the Mobill query, and each returned detail is
            // copied field by field, including its activation flag, into a ProductItem.
            for (ProductDetails details : mobillClient.queryProductDetails(status)) {
                products.add(new ProductItem(details.getProductId(), details.getProductSeq(), details.getProductType(),
                        details.getProductName(), details.getDescription(), details.isActivated()));
            }
            return products;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public ProductItem queryProduct(ActivatedStatus status, String productId) throws IapException {
        // A linear search over a fresh queryProducts call, so each lookup runs a full product
        // query. The first id match wins, and no match throws unregisteredProduct. A null
        // productId throws NullPointerException once any product is returned.
        for (ProductItem product : queryProducts(status)) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        throw IapErrors.unregisteredProduct(productId);
    }

    @Override
    public ReservationItem reservePurchase(ReservePurchaseRequest request) throws IapException {
        try {
            // The request's product type is passed alongside the server reply because the
            // ReservationItem is built from both.
            return new ReservationItem(mobillClient.reservePurchase(request), request.getProductType());
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<PurchaseItem> queryConsumablePurchases(ConsumableQuery query) throws IapException {
        try {
            return toPurchaseItems(mobillClient.queryConsumablePurchases(query));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<PurchaseItem> queryActivatedPurchases(ActivatedQuery query) throws IapException {
        try {
            return toPurchaseItems(mobillClient.queryActivatedPurchases(query));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<SubscriptionStatus> querySubscriptionsStatus(SubscriptionStatusRequest request) throws IapException {
        try {
            List<SubscriptionStatus> statuses = new ArrayList<>();
            // The fully qualified name keeps the Mobill SubscriptionStatus apart from the
            // library's iap.purchase.SubscriptionStatus that PurchaseInfoMapper produces.
            for (com.cynovio.android.iap.mobill.SubscriptionStatus status : mobillClient.querySubscriptionStatus(request)) {
                statuses.add(PurchaseInfoMapper.toPurchaseInfo(status));
            }
            return statuses;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void changePurchaseStatus(ChangePurchaseStatusParams params) throws IapException {
        try {
            // Nothing is returned; success is only the absence of an exception, as in
            // sendPaymentLog.
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void sendPaymentLog(PaymentLog log) throws IapException {
        try {
            mobillClient.logPurchaseEvent(log);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    /**
     * Protected so a store subclass can confirm a purchase with the server; both Mobill and JSON
     * failures surface as IapException.
     */
    protected PurchaseItem verifyPurchase(VerifyPurchaseRequest request) throws IapException {
        try {
            return toPurchaseItem(mobillClient.verifyPurchase(request));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    /**
     * The same path as verifyPurchase, but through the Mobill client's verifyPurchaseWithPrice.
     */
    protected PurchaseItem verifyPurchaseWithPrice(VerifyPurchaseWithPriceRequest request) throws IapException {
        try {
            return toPurchaseItem(mobillClient.verifyPurchaseWithPrice(request));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }
}

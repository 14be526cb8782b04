/*
 * Wraps the Google billing client and the purchase server calls that concrete billing tasks share,
 * and records the outcome of each call. Most wrappers log an IapException to the task logger
 * (keyed by appKey and userInfo) and then rethrow it. Purchase steps also send a payment log to
 * the server with a step code and a status. A failure to send that payment log is logged instead
 * of thrown, so it never replaces the step's own result. All four fields are final and set in the
 * constructor, and every helper reads them. Methods marked @WorkerThread are meant to run off the
 * main thread.
 */
package y9;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.GoogleIapProfile;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.mobill.ActivatedQuery;
import com.cynovio.android.iap.mobill.ActivatedStatus;
import com.cynovio.android.iap.mobill.ConsumableQuery;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.ChangePurchaseStatusParams;
import com.cynovio.android.iap.mobill.ReservePurchaseRequest;
import com.cynovio.android.iap.mobill.SubscriptionStatusRequest;

import aa.ProductTypes;
import cf.PromotionUtils;
import util.StringUtils;
import app.iap.logging.PurchaseRecord;
import z9.ProductTransaction;
import z9.PurchaseInfoBuilder;
import z9.TokenTransaction;
import z9.Transaction;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

import core.IapClient;
import iap.purchase.CallbackTask;
import iap.purchase.ErrorInfo;
import iap.purchase.IapErrors;
import iap.purchase.IapListeners;
import iap.purchase.IapLogger;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;
import iap.purchase.ReservationItem;
import iap.purchase.SubscriptionStatus;

/**
 * This class provides common functions for the task.
 *
 * @param <T> The return type of the {@link #call()} method.
 */
abstract class GoogleIapTask<T> extends CallbackTask<T> {
    /**
     * Receives task results and failures. It is supplied by the caller or created from the same
     * googleApi by the three-argument constructor.
     */
    @NonNull
    private final app.iap.logging.IapLogger logger;
    /**
     * Every store query, server request and payment log goes through this client.
     */
    @NonNull
    private final GoogleIapApi googleClient;
    /**
     * Subclasses pass a task label here, such as "LAUNCH_PURCHASE" or "LOGIN". It is only used as
     * the first argument of each logger call.
     */
    @NonNull
    private final String appKey;
    /**
     * May be null. If so, getUserId returns null, so getValidUserId and requireUser throw
     * INVALID_USER_ID, while logger calls still receive null.
     */
    @Nullable
    private final IapAccount userInfo;

    GoogleIapTask(@NonNull GoogleIapApi googleApi, @NonNull String appKey, @Nullable IapAccount userInfo) {
        this(googleApi, appKey, userInfo, app.iap.logging.IapLogger.create(googleApi));
    }

    GoogleIapTask(@NonNull GoogleIapApi googleApi, @NonNull String appKey, @Nullable IapAccount userInfo, @NonNull app.iap.logging.IapLogger logger) {
        this.googleClient = googleApi;
        this.appKey = appKey;
        this.userInfo = userInfo;
        this.logger = logger;
    }

    /**
     * Unlike reportFailure, this attaches no PurchaseRecord. A null exception message is sent as
     * an empty string.
     */
    private void logFailure(@NonNull String operation, @NonNull IapException exception) {
        this.logger.logTaskFailure(this.appKey, operation, StringUtils.nullToEmpty(exception.getMessage()),
                this.userInfo, exception);
    }

    /**
     * An inactive product is reported under CHECK_PRODUCT with the product in the record before
     * the error is thrown, so the log shows which product was refused.
     */
    private void ensureProductValid(@NonNull ProductItem product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapErrors.inactivatedProduct(product.getProductSeq());

            reportFailure("CHECK_PRODUCT", exception, PurchaseRecord.builder()
                    .product(product)
                    .build());

            throw exception;
        }
    }

    @NonNull
    @WorkerThread
    List<PurchaseItem> queryConsumablePurchases(boolean isLocal) throws IapException {
        final String userId = getValidUserId();

        final ConsumableQuery query = new ConsumableQuery.ConsumableQueryBuilder()
                .setFlag(isLocal)
                .setUserId(userId)
                .build();
        try {
            final List<PurchaseItem> purchaseList = googleClient.queryConsumablePurchases(query);
            return purchaseList;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * On success it writes a debug line, a task result and a CONSUMED success payment log, in that
     * order. On failure it reports the error with the purchase record, sends a CONSUMED fail
     * payment log, and rethrows the original exception.
     */
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        PurchaseRecord record = PurchaseRecord.builder()
                .purchase(purchase)
                .build();
        try {
            googleClient.consumePurchase(purchase);

            IapLogger.debug("GoogleIapTask", "Purchase consumption was successful: " + purchase.getProducts());
            logSuccessEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", record);
            logConsumeSuccess(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to consume purchase: " + e);

            reportFailure("CONSUME_PURCHASE", e, record);
            logConsumeFailed(purchase);
            throw e;
        }
    }

    /**
     * The activation check runs first. The product type, not the product ID, is then checked
     * against the client's supported types through checkProductId.
     */
    void validateProductPurchase(@NonNull ProductItem product) throws IapException {
        ensureProductValid(product);
        checkProductId(product.getProductType());
    }

    /**
     * Delegates to the client's supported-type check. The argument is the value tested against
     * those types.
     */
    boolean isProductValid(String productId) {
        return googleClient.isSupportedProductType(productId);
    }

    /**
     * A failure is logged under QUERY_PRODUCT_DETAILS with no purchase record and then rethrown to
     * the caller.
     */
    @WorkerThread
    SkuDetails queryProductDetails(@NonNull ProductItem product) throws IapException {
        try {
            // The product ID is converted with toSkuId before the store query, under the store's
            // type of the product.
            final String productId = PromotionUtils.toSkuId(product.getProductId());
            return googleClient.querySkuDetail(PromotionUtils.toProductType(product.getProductType()), productId);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    @Nullable
    String getProductIdOrNull(Purchase purchase) {
        String productId = null;
        try {
            productId = getProductId(purchase);
        } catch (IapException ignored) {
        }

        return productId;
    }

    /**
     * Here isLocal sets whether expired subscriptions are included, not a generic query flag as in
     * the purchase queries.
     */
    List<SubscriptionStatus> querySubscriptionsStatus(boolean isLocal) throws IapException {
        final String userId = getValidUserId();

        SubscriptionStatusRequest subscriptionStatusRequest = SubscriptionStatusRequest.builder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(isLocal)
                .build();
        try {
            return googleClient.querySubscriptionsStatus(subscriptionStatusRequest);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * Helpers that take a String go through logPurchaseState, which sends no receipt. Helpers that
     * take a Purchase go through logPurchaseEvent, which sends the purchase token and original
     * JSON.
     */
    void logSdkStatusFailed(String productId) {
        logPurchaseState(productId, "SDK", "STATUS_CHANGED", "fail");
    }

    String[] getStoreCodes() {
        return googleClient.getSupportedProductTypes();
    }

    void logAcknowledgeFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
    }

    void logSdkStatusSuccess(String productId) {
        logPurchaseState(productId, "SDK", "STATUS_CHANGED", "success");
    }

    /**
     * An inner, non-static class, so create() reads the enclosing task's googleClient and
     * userInfo. Each call returns a new reprocess task labelled REPROCESS_LEGACY_PURCHASES.
     */
    class LegacyReprocessFactory {
        @NonNull
        CallbackTask<List<PurchaseData>> create() {
            final CallbackTask<List<PurchaseData>> task = new ReprocessLegacyPurchasesTask(googleClient, "REPROCESS_LEGACY_PURCHASES", userInfo);

            return task;
        }
    }

    /**
     * Returns a new factory on each call. No factory is cached.
     */
    GoogleIapTask<T>.LegacyReprocessFactory createLegacyReprocessor() {
        return new LegacyReprocessFactory();
    }

    void logAcknowledgeSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
    }

    void logPurchasingFailed(String productId) {
        logPurchaseState(productId, "STORE", "PURCHASING", "fail");
    }

    @NonNull
    List<ProductItem> queryProductList() throws IapException {
        final ActivatedStatus status = ActivatedStatus.builder()
                .setActivated(false)
                .build();
        try {
            return googleClient.queryProducts(status);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    void logConsumeFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
    }

    void logPurchasingSuccess(String productId) {
        logPurchaseState(productId, "STORE", "PURCHASING", "success");
    }

    @NonNull
    IapAccount requireUser() throws IapException {
        if (userInfo == null) {
            IapException exception = IapErrors.INVALID_USER_ID;
            logFailure("CHECK_USER_ID", exception);
            throw exception;
        }

        return userInfo;
    }

    void logConsumeSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
    }

    void logPurchasedCanceled(String productId) {
        logPurchaseState(productId, "STORE", "PURCHASED", "canceled");
    }

    @NonNull
    String getValidUserId() throws IapException {
        final String userId = getUserId();
        if (StringUtils.isNullOrEmpty(userId)) {
            IapException exception = IapErrors.INVALID_USER_ID;
            logFailure("CHECK_USER_ID", exception);
            throw exception;
        }

        return userId;
    }

    void logReprocessEnd(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
    }

    @Nullable
    private String getUserId() {
        if (this.userInfo != null) {
            return userInfo.getAccountId();
        }

        return null;
    }

    void logPurchasedFailed(String productId) {
        logPurchaseState(productId, "STORE", "PURCHASED", "fail");
    }

    @NonNull
    @WorkerThread
    ProductItem queryProductById(String productId) throws IapException {
        final ActivatedStatus status = ActivatedStatus.builder()
                .setActivated(false)
                .build();
        try {
            return googleClient.queryProduct(status, productId);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product." + e);
            reportFailure("QUERY_PRODUCT", e, PurchaseRecord.builder()
                    .productId(productId)
                    .build());

            throw e;
        }
    }

    void logReprocessStart(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
    }

    @NonNull
    @WorkerThread
    List<SkuDetails> queryProductDetailsList(String productType, @NonNull List<String> productIdList) throws IapException {
        try {
            return googleClient.querySkuDetails(productType, productIdList);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    @NonNull
    @WorkerThread
    ProductDetail queryProductWithDetails(@NonNull String productId) throws IapException {
        ProductItem product = queryProductById(productId);
        SkuDetails skuDetails = queryProductDetails(product);

        @NonNull
        final ProductDetail productDetail = buildProductItem(product, skuDetails);
        return productDetail;
    }

    @WorkerThread
    @NonNull
    List<PurchaseItem> queryActivatedPurchases(boolean isLocal) throws IapException {
        final String userId = getValidUserId();

        ActivatedQuery query = new ActivatedQuery.ActivatedQueryBuilder()
                .setUserId(userId)
                .setFlag(isLocal)
                .build();
        try {
            final List<PurchaseItem> purchaseList = googleClient.queryActivatedPurchases(query);

            return purchaseList;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    void logPurchaseFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "fail");
    }

    /**
     * A value of zero or below from skuDetails.getPriceAmountMicros() is rejected as INVALID_PRICE before any
     * conversion, so no product detail is built with it.
     */
    @NonNull
    ProductDetail buildProductItem(@NonNull ProductItem product, @NonNull SkuDetails skuDetails) throws IapException {
        if (skuDetails.getPriceAmountMicros() <= 0L) {
            throw IapErrors.INVALID_PRICE;
        }

        final ProductDetail productDetail = PromotionUtils.toProductDetail(product, skuDetails);
        return productDetail;
    }

    @NonNull
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            List<Purchase> purchaseList = googleClient.queryPurchases(productType);

            return purchaseList;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    @Nullable
    @WorkerThread
    PurchaseItem verifyPurchase(Purchase purchase, ProductTransaction transaction) throws IapException {
        PurchaseRecord record = PurchaseRecord.builder()
                .purchase(purchase)
                .build();
        try {
            PurchaseItem purchaseItem = googleClient.requestPurchaseVerify(purchase, transaction.getPaymentSeq(), transaction.getAccessToken());
            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logSuccessEvent("VERIFY_PURCHASE", "Purchase verification was successful.", record);
            logVerifySuccess(purchase);
            return purchaseItem;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e, record);
            logVerifyFailed(purchase);
            throw e;
        }
    }

    void logPurchasePending(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "pending");
    }

    @NonNull
    @WorkerThread
    PurchaseItem verifyTransaction(@NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        PurchaseItem purchaseItem;
        if (transaction instanceof ProductTransaction) {
            purchaseItem = verifyPurchase(purchase, (ProductTransaction) transaction);
        } else if (transaction instanceof TokenTransaction) {
            purchaseItem = verifyPurchaseWithSignature(purchase, (TokenTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }

        return purchaseItem;
    }

    void logPurchaseSuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "success");
    }

    @Nullable
    @WorkerThread
    PurchaseItem verifyPurchaseWithSignature(Purchase purchase, TokenTransaction transaction) throws IapException {
        final PurchaseRecord record = PurchaseRecord.builder()
                .purchase(purchase)
                .build();
        try {
            final PurchaseItem purchaseItem = googleClient.createPurchaseRequest(purchase, transaction.getProductId(),
                    transaction.getPrice(),
                    transaction.getCurrency(),
                    transaction.getPaymentSeq());

            IapLogger.debug("GoogleIapTask", "Purchase verification was successful: " + purchase);
            logSuccessEvent("VERIFY_PURCHASE", "Purchase verification was successful.", record);
            return purchaseItem;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to verify purchase: " + e);
            reportFailure("VERIFY_PURCHASE", e, record);
            throw e;
        }
    }

    void logVerifyFailed(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
    }

    @NonNull
    @WorkerThread
    ReservationItem reservePurchase(@NonNull ProductItem product, @NonNull SkuDetails skuDetails, @NonNull String appUserId,
                                    @NonNull String developerPayload, @Nullable Map<String, String> map) throws IapException {
        ProductDetail productItem = buildProductItem(product, skuDetails);

        return reserveProductPurchase(productItem, appUserId, developerPayload, map);
    }

    void logVerifySuccess(Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
    }

    @NonNull
    @WorkerThread
    ReservationItem reserveProductPurchase(@NonNull ProductDetail product, @NonNull String adId, @NonNull String developerPayload,
                                           @Nullable Map<String, String> map) throws IapException {
        final String userId = getValidUserId();
        try {
            final ReservePurchaseRequest request = ReservePurchaseRequest.builder()
                    .setProductId(product.getProductId())
                    .setProductType(ProductTypes.toProductType(product.getProductType()))
                    .setPrice(product.getPrice())
                    .setCurrencyCode(product.getCurrency())
                    .setUserId(userId)
                    .setCountryCode(googleClient.getClientInfo())
                    .setPayload(developerPayload)
                    .setExtras(map)
                    .build();
            final ReservationItem reservationItem = googleClient.reservePurchase(request);
            IapLogger.debug("GoogleIapTask", "Purchase reservation was successful: " + product.getProductSeq());
            logSuccessEvent("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    PurchaseRecord.builder().reservation(reservationItem).build());
            logReserveSuccess(reservationItem);
            return reservationItem;
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to reserve purchase." + e);
            reportFailure("RESERVE_PURCHASE", e, PurchaseRecord.builder().product(product).build());
            throw e;
        }
    }

    String getPurchaseToken(@NonNull Purchase purchase) throws IapException {
        return PromotionUtils.getPurchaseToken(purchase);
    }

    /**
     * Called only for its side effect. It throws, and logs, when getValidUserId rejects the user.
     */
    void checkUserId() throws IapException {
        getValidUserId();
    }

    @NonNull
    String getProductId(@NonNull Purchase purchase) throws IapException {
        try {
            return PromotionUtils.getProductId(purchase);
        } catch (IapException e) {
            reportFailure("CHECK_PRODUCT_ID_IN_PURCHASE", e, PurchaseRecord.builder().purchase(purchase).build());
            throw e;
        }
    }

    /**
     * LAUNCH_PURCHASE is logged as a success event before the flow starts. Only a JSONException is
     * converted and reported here. An IapException from requireUser or from the client passes
     * through without a PURCHASING fail log.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails, @NonNull ReservationItem reservationItem) throws IapException {
        PurchaseRecord record = PurchaseRecord.builder()
                .reservation(reservationItem)
                .build();
        logSuccessEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + skuDetails.getSku() + ").", record);

        // The PURCHASING payment logs are keyed by the reservation's payment sequence, the same
        // key logReserveSuccess uses.
        final String productId = reservationItem.getPaymentSeq();

        try {
            // The transaction is built from the reservation's product type, payment sequence and
            // payment token, plus the SKU and the user account. This is why a reservation must
            // exist before the flow can be launched.
            PurchaseInfoBuilder.ProfileBuilder transactionBuilder = PurchaseInfoBuilder
                    .fromProfile(GoogleIapProfile.builder()
                            .setProductType(reservationItem.getProductType())
                            .setPaymentSeq(reservationItem.getPaymentSeq())
                            .build())
                    .withProductId(skuDetails.getSku())
                    .withAccessToken(reservationItem.getPaymentToken())
                    .withObfuscatedAccountId(requireUser().getObfuscatedAccountId());

            ProductTransaction transaction = transactionBuilder.build();
            googleClient.launchPurchaseFlow(activity, skuDetails, transaction);

            logPurchasingSuccess(productId);
        } catch (JSONException e) {
            IapException exception = IapErrors.fromJsonException(e);
            reportFailure("LAUNCH_PURCHASE", exception, record);
            logPurchasingFailed(productId);
            throw exception;
        }
    }

    /**
     * Follows the same pattern as consumePurchase, but for acknowledgement: task logs, then an
     * ACKNOWLEDGED payment log with a success or fail status, and a rethrow on failure.
     */
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        PurchaseRecord record = PurchaseRecord.builder()
                .purchase(purchase)
                .build();
        try {
            googleClient.acknowledgePurchase(purchase);
            IapLogger.debug("GoogleIapTask", "Purchase acknowledgement was successful: " + purchase.getProducts());

            logSuccessEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", record);
            logAcknowledgeSuccess(purchase);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to acknowledge purchase: " + e);
            reportFailure("ACKNOWLEDGE_PURCHASE", e, record);
            logAcknowledgeFailed(purchase);
            throw e;
        }
    }

    /**
     * If the purchase token cannot be read, no payment log is sent and the failure is logged as
     * LOG_PURCHASE_EVENT. The IapException is not rethrown.
     */
    void logPurchaseEvent(@NonNull Purchase purchase, String appCode, String state, String result) {
        try {
            sendPurchaseStateLog(getPurchaseToken(purchase), appCode, state, result, purchase.getOriginalJson());
        } catch (IapException e) {
            String message = "Failed to log purchase event.(" + state + ", " + result + ")";
            IapLogger.error("GoogleIapTask", message + ": " + e);
            logErrorEvent("LOG_PURCHASE_EVENT", message, e);
        }
    }

    void checkProductId(@NonNull String productId) throws IapException {
        // isProductValid asks the client whether the value is a supported type. An unsupported
        // value becomes an unregisteredProduct error, logged under CHECK_PRODUCT.
        if (!isProductValid(productId)) {
            IapException iapException = IapErrors.unregisteredProduct(productId);
            logFailure("CHECK_PRODUCT", iapException);
            throw iapException;
        }
    }

    /**
     * Used where a purchase, product or reservation is known, so the error log carries it.
     * logFailure is used where there is none.
     */
    void reportFailure(@NonNull String operation, @NonNull
            IapException exception, @Nullable PurchaseRecord purchaseRecord) {
        this.logger.logTaskError(this.appKey, operation, StringUtils.nullToEmpty(exception.getMessage()),
                this.userInfo, exception, purchaseRecord);
    }

    /**
     * Writes a plain informational task entry with no purchase record.
     */
    void logInfo(@NonNull String operation, @NonNull String message) {
        this.logger.logTask(this.appKey, operation, message, this.userInfo);
    }

    /**
     * The second argument fills the logger's message slot. Callers pass the operation name first
     * and a readable message second.
     */
    void logErrorEvent(String clientState, String clientCode, IapException iapException) {
        logger.logTaskFailure(appKey, clientState, clientCode, userInfo, iapException);
    }

    /**
     * Sends a payment log with a null receipt. Only logPurchaseEvent supplies the purchase JSON.
     */
    void logPurchaseState(String productId, String appCode, String state, String result) {
        sendPurchaseStateLog(productId, appCode, state, result, null);
    }

    /**
     * Builds one payment log per call with category "CLIENT" and market "GG". The first argument
     * goes into the payment sequence field, the state into the step code, and the result into the
     * status. For example, appCode "STORE" and state "CONSUMED" give the message "[STORE] Updated
     * purchase transaction state CONSUMED". The time is taken when the log is built.
     */
    void sendPurchaseStateLog(String productId, String appCode, String state, String result, String payload) {
        final String message = String.format("[%s] Updated purchase transaction state %s", appCode, state);
        final PaymentLog log = PaymentLog.builder()
                .setMarketId("GG")
                .setCategory("CLIENT")
                .setPaymentSeq(productId)
                .setStepCode(state)
                .setStatus(result)
                .setMessage(message)
                .setReceipt(payload)
                .setOccurredTime(System.currentTimeMillis())
                .build();
        // A send failure is logged with the ID, state and result and then dropped, so the caller's
        // purchase step is unaffected.
        try {
            googleClient.sendPaymentLog(log);
        } catch (IapException e) {
            String failure = "Failed to log purchase event.(" + productId + ", " + state + ", " + result + ")";
            IapLogger.error("GoogleIapTask", failure + ": " + e);
            logErrorEvent("LOG_PURCHASE_EVENT", failure, e);
        }
    }

    /**
     * Writes a task result. The record may be null, which none of this class's own callers pass.
     */
    void logSuccessEvent(@NonNull String operation, @NonNull
            String message, @Nullable PurchaseRecord purchaseRecord) {
        this.logger.logTaskResult(this.appKey, operation, message,
                this.userInfo, purchaseRecord);
    }

    /**
     * The status is always set to VERIFY_COMPLETED for the item's access token.
     */
    void changePurchaseStatus(final PurchaseItem purchaseItem) throws IapException {
        PurchaseRecord record = PurchaseRecord.builder()
                .purchaseItem(purchaseItem)
                .build();

        final ChangePurchaseStatusParams request = ChangePurchaseStatusParams.builder()
                .setAccessToken(purchaseItem.getAccessToken())
                .setStatus("VERIFY_COMPLETED")
                .build();

        // The product ID keys the SDK STATUS_CHANGED payment log for both success and failure.
        final String productId = purchaseItem.getProductId();

        try {
            googleClient.changePurchaseStatus(request);
            IapLogger.debug("GoogleIapTask", "Purchase status changing was successful: " + purchaseItem.getPaymentId());
            logSuccessEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", record);
            logSdkStatusSuccess(productId);
        } catch (IapException e) {
            IapLogger.error("GoogleIapTask", "Failed to change purchase status: " + e);
            reportFailure("CHANGE_PURCHASE_STATUS", e, record);
            logSdkStatusFailed(productId);

            // Result code 104 is not treated as a failure.
            if (e.getResult().getCode() == 104) {
                // For code 104 the failure has already been reported and the fail payment log
                // sent. Only the rethrow is skipped, so the caller sees success.
                return;
            }

            throw e;
        }
    }

    /**
     * Keyed by the reservation's payment sequence, which launchPurchaseFlow reuses for its
     * PURCHASING logs.
     */
    void logReserveSuccess(ReservationItem reservationItem) {
        logPurchaseState(reservationItem.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    @AnyThread
    void setupBilling(@NonNull final IapListeners.SetupListener listeners) {
        googleClient.startSetup(new IapClient.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull ErrorInfo setupError) {
                if (setupError.isSuccess()) {
                    IapLogger.info("GoogleIapTask", "Billing setup was successful.");
                } else {
                    IapLogger.error("GoogleIapTask", "Failed to billing setup: " + setupError);

                    IapException exception = new IapException(setupError);
                    logFailure("SETUP", exception);
                }

                listeners.onResult(setupError);
            }
        });
    }
}

/*
 * Turns in-app billing task events into flat key/value maps and hands them to an analytics logger.
 * Each public logging call funnels into sendLog, which merges maps built from an optional
 * PurchaseRecord, an optional exception, the user and the client configuration, then logs them at
 * INFO for results or ERROR for errors. The map helpers each return an empty map on null input so
 * merging needs no null checks, and the JSON helpers serialize the record's lists into compact
 * strings. Because maps are merged with putAll, a key written later replaces an earlier one, so
 * merge order decides which source wins.
 */
package app.iap.logging;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.GoogleIapProfile;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillError;

import cf.PromotionUtils;
import logger.LogLevel;
import util.StringUtils;
import j9.AnalyticsLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import iap.purchase.ErrorInfo;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseItem;
import iap.purchase.ReservationItem;
import iap.purchase.SubscriptionStatus;

class IapLoggerImpl extends IapLogger {

    /**
     * Receives every merged event; fixed at construction.
     */
    private final AnalyticsLogger analytics;
    /**
     * Supplies the app key, service zone, store code and client version added to every event.
     */
    private final GoogleIapApi iapConfig;

    /**
     * Builds the analytics logger from the config's context, so config must be non-null.
     */
    IapLoggerImpl(GoogleIapApi config) {
        this(AnalyticsLogger.create(config.getContext()), config);
    }

    /**
     * Lets a caller supply its own analytics logger alongside the config.
     */
    IapLoggerImpl(AnalyticsLogger analytics, GoogleIapApi iapConfig) {
        this.analytics = analytics;
        this.iapConfig = iapConfig;
    }

    @Override
    public void logTask(String taskType, String action, String logType, IapAccount user) {
        // A plain task log is a result log with no record, so it goes out at INFO with only user,
        // action, task and client fields.
        logTaskResult(taskType, action, logType, user, null);
    }

    @Override
    public void logTaskFailure(String taskType, String action, String logType, IapAccount user, IapException exception) {
        // Same as an error log without a record: ERROR level, exception and user fields, but no
        // purchase data.
        logTaskError(taskType, action, logType, user, exception, null);
    }

    @Override
    public void logTaskError(String taskType, String action, String logType, IapAccount user, IapException exception, PurchaseRecord record) {
        // Errors differ from results only in level and in passing the exception through.
        sendLog(LogLevel.ERROR, taskType, action, logType, user, exception, record);
    }

    @Override
    public void logTaskResult(String taskType, String action, String logType, IapAccount user, PurchaseRecord record) {
        sendLog(LogLevel.INFO, taskType, action, logType, user, null, record);
    }

    /**
     * Maps the billing library's purchase state codes to names: 1 gives PURCHASED, 2 gives
     * PENDING, and any other value, including 0, gives UNSPECIFIED_STATE.
     */
    private static String purchaseStateName(int state) {
        switch (state) {
            case 1:
                return    "PURCHASED";
            case 2:
                return    "PENDING";
            default:
                return "UNSPECIFIED_STATE";
        }
    }

    private void sendLog(LogLevel level, String taskType, String action, String logType, IapAccount user, IapException exception, PurchaseRecord record) {
        // Merge order matters: record fields go in first, then exception, user, action, task and
        // finally client info, so a record key that shares a name with a later field, such as
        // appKey, would be replaced by the later value.
        Map<String, Object> logData = new HashMap<>(recordToMap(record));
        logData.putAll(exceptionToMap(exception));
        logData.putAll(userToMap(user));
        logData.put("action", action);
        logData.put("task", taskType);
        logData.putAll(clientInfoToMap(iapConfig));

        // Events go out under a fixed category string, with the caller's logType passed through
        // unchanged.
        analytics.log("cynovio-iap", level, logType, logData);
    }

    static Map<String, Object> clientInfoToMap(GoogleIapApi config) {
        Map<String, Object> data = new HashMap<>();
        data.put("appKey", config.getAppKey());
        // getServiceZone() must be non-null here; the enum constant's name is logged rather than
        // the object.
        data.put("serviceZone", config.getServiceZone().name());
        data.put("storeCode", config.getStoreCode());
        // The config's client version is logged under the billingLibraryVersion key.
        data.put("billingLibraryVersion", config.getClientVersion());
        return data;
    }

    static Map<String, Object> reservationToMap(ReservationItem reservation) {
        Map<String, Object> data = new HashMap<>();
        if (reservation != null) {
            data.put("productType", reservation.getProductType());
            data.put("productID", reservation.getProductId());
            data.put("paymentSeq", reservation.getPaymentSeq());
            // A missing reservation JSON is logged as an empty string rather than omitted.
            data.put("txtReservation", StringUtils.nullToEmpty(reservation.getJson()));
        }
        return data;
    }

    static Map<String, Object> productToMap(ProductItem product) {
        Map<String, Object> data = new HashMap<>();
        if (product != null) {
            data.put("productType", product.getProductType());
            data.put("productID", product.getProductId());
            data.put("productSeq", product.getProductSeq());
            data.put("productActivated", product.isActivated());
        }
        return data;
    }

    /**
     * Flattens a Play Billing Purchase. Only the first product ID is kept, so a purchase for
     * products [a, b] logs productID a; an empty order ID is left out, and the receipt is
     * re-indented with two spaces.
     */
    static Map<String, Object> purchaseToMap(Purchase purchase) {
        Map<String, Object> data = new HashMap<>();
        if (purchase != null) {
            List<String> skus = purchase.getProducts();
            String paymentId = purchase.getOrderId();
            if (!skus.isEmpty()) data.put("productID", skus.get(0));
            if (!StringUtils.isEmpty(paymentId)) data.put("paymentID", paymentId);
            data.put("isPromotion", PromotionUtils.isPromotion(purchase));
            data.put("purchaseState", purchaseStateName(purchase.getPurchaseState()));
            String json;
            try {
                json = new JSONObject(purchase.getOriginalJson()).toString(2);
            } catch (JSONException e) {
                // If the original JSON cannot be parsed, the parser's error message is logged in
                // place of the receipt text.
                json = e.getMessage();
            }
            data.put("txtReceipt", StringUtils.nullToEmpty(json));
            com.android.billingclient.api.AccountIdentifiers profile = purchase.getAccountIdentifiers();
            if (profile != null) {
                // The profile ID from the account identifiers is decoded into a profile and logged
                // as JSON; if decoding throws JSONException or IllegalArgumentException, the
                // encoded value is logged as is.
                String encodedProfileId = profile.getObfuscatedProfileId();
                if (!StringUtils.isEmpty(encodedProfileId)) {
                    String profileId;
                    try {
                        GoogleIapProfile decoded = GoogleIapProfile.fromEncoded(encodedProfileId);
                        profileId = decoded.toJsonString();
                    } catch (JSONException | IllegalArgumentException ignored) {
                        profileId = encodedProfileId;
                    }
                    data.put("txtProfileId", StringUtils.nullToEmpty(profileId));
                }
            }
            String encodedPayload = purchase.getDeveloperPayload();
            // The developer payload is treated as Base64 text holding JSON; Base64.decode throws
            // IllegalArgumentException on bad input, and either failure falls back to logging the
            // raw payload.
            if (!TextUtils.isEmpty(encodedPayload)) {
                String payload;
                try {
                    // new String(bytes) decodes with the platform default charset.
                    payload = new String(Base64.decode(encodedPayload, Base64.NO_WRAP));
                    payload = new JSONObject(payload).toString(2);
                } catch (IllegalArgumentException | JSONException ignored) {
                    payload = encodedPayload;
                }
                data.put("developerPayload", payload);
            }
        }
        return data;
    }

    /**
     * Unlike purchaseToMap, a null payment ID becomes an empty string instead of being skipped.
     */
    static Map<String, Object> purchaseItemToMap(PurchaseItem purchase) {
        Map<String, Object> data = new HashMap<>();
        if (purchase != null) {
            data.put("productType", purchase.getProductType());
            data.put("productID", purchase.getProductId());
            data.put("productSeq", purchase.getProductSeq());
            data.put("paymentID", StringUtils.nullToEmpty(purchase.getPaymentId()));
            data.put("paymentSeq", purchase.getPaymentSeq());
            data.put("isPromotion", PromotionUtils.isPromotion(purchase));
            data.put("txtPurchase", StringUtils.nullToEmpty(purchase.getJson()));
        }
        return data;
    }

    static Map<String, Object> userToMap(IapAccount user) {
        Map<String, Object> data = new HashMap<>();
        // A null user still yields both keys, with empty strings, so every event carries both user
        // fields.
        String accountId = user != null ? user.getAccountId() : "";
        String obfuscatedAccountId = user != null ? user.getObfuscatedAccountId() : "";
        data.put("userID", accountId);
        data.put("obfuscatedAccountId", obfuscatedAccountId);
        return data;
    }

    static Map<String, Object> exceptionToMap(IapException exception) {
        Map<String, Object> data = new HashMap<>();
        if (exception != null) {
            // getResult() must be non-null for any exception passed here.
            ErrorInfo result = exception.getResult();
            data.put("errorCode", result.getCode());
            data.put("errorMessage", result.getMessage());
            // The full stack trace text is attached to every error event.
            data.put("txtStackTrace", Log.getStackTraceString(exception));

            // source records where the failure came from: SDK by default, MOBILL when the cause is
            // a MobillException, GOOGLE when it is a BillingException; any other cause keeps SDK
            // and adds no detail fields.
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    source = "MOBILL";
                    MobillException mobillException = (MobillException) cause;
                    MobillError mobillError = mobillException.getError();
                    data.put("detailErrorCode", mobillError.getCode());
                    data.put("detailErrorMessage", StringUtils.nullToEmpty(mobillError.getMessage()));
                } else if (cause instanceof BillingException) {
                    source = "GOOGLE";
                    BillingException billingException = (BillingException) cause;
                    com.android.billingclient.api.BillingResult billingResult = billingException.getResult();
                    // For Google failures the detail code is the BillingResult response code and
                    // the message is its debug message, empty if null.
                    data.put("detailErrorCode", billingResult.getResponseCode());
                    data.put("detailErrorMessage", StringUtils.nullToEmpty(billingResult.getDebugMessage()));
                }
            }
            data.put("source", source);
        }

        return data;
    }

    /**
     * Single-item maps are merged in the order purchase item, Play purchase, reservation, product,
     * so the later one wins on shared keys such as productID and productType. An explicit record
     * productId then overrides them all: with purchase item productID a, product productID b and
     * record productId c, the logged productID is c.
     */
    private static Map<String, Object> recordToMap(PurchaseRecord record) {
        Map<String, Object> data = new HashMap<>();
        if (record != null) {
            data.putAll(IapLoggerImpl.purchaseItemToMap(record.getPurchaseItem()));
            data.putAll(IapLoggerImpl.purchaseToMap(record.getPurchase()));
            data.putAll(IapLoggerImpl.reservationToMap(record.getReservation()));
            data.putAll(IapLoggerImpl.productToMap(record.getProduct()));

            String productId = record.getProductId();
            if (productId != null) {
                data.put("productID", productId);
            }

            // Each list field is added only when the list is non-null; an empty list logs as [].
            String products = productsToJson(record.getProducts());
            if (products != null) {
                data.put("products", products);
            }

            String invalidProducts = invalidProductsToJson(record.getInvalidProducts());
            if (invalidProducts != null) {
                data.put("invalidProducts", invalidProducts);
            }

            String purchases = purchasesToJson(record.getPurchaseItems());
            if (purchases != null) {
                data.put("txtPurchases", purchases);
            }

            String subscriptionStatuses = subscriptionsToJson(record.getSubscriptionStatuses());
            if (subscriptionStatuses != null) {
                data.put("txtSubscriptionsStatus", subscriptionStatuses);
            }
        }
        return data;
    }

    /**
     * putOpt skips null values, so a getter that returns null leaves its key out of the object.
     */
    private static JSONObject productToJson(ProductItem product) throws JSONException {
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSeq())
                .putOpt("productId", product.getProductId());
    }

    /**
     * Accepts ProductDetail elements and serializes each through its ProductItem view, giving the
     * same three fields as invalidProductsToJson. Returns null for a null list so the caller omits
     * the key, and the exception's message if serialization throws.
     */
    static String productsToJson(List<ProductDetail> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (ProductItem product : products) {
                    jsonArray.put(productToJson(product));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    static String invalidProductsToJson(List<ProductItem> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (ProductItem product : products) {
                    jsonArray.put(productToJson(product));
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Each purchase becomes productId, paymentId and originalPaymentId, with null values left out.
     */
    static String purchasesToJson(List<PurchaseItem> purchaseItems) {
        if (purchaseItems != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (PurchaseItem purchaseItem : purchaseItems) {
                    JSONObject jsonObject = new JSONObject()
                            .putOpt("productId", purchaseItem.getProductId())
                            .putOpt("paymentId", purchaseItem.getPaymentId())
                            .putOpt("originalPaymentId", purchaseItem.getOriginalPaymentId());
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /**
     * Each status keeps productId, paymentId, statusCode and statusDescription; as in the other
     * list helpers, a JSONException turns the whole result into the exception's message.
     */
    static String subscriptionsToJson(List<SubscriptionStatus> statuses) {
        if (statuses != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (SubscriptionStatus status : statuses) {
                    JSONObject jsonObject = new JSONObject()
                            .putOpt("productId", status.getProductId())
                            .putOpt("paymentId", status.getPaymentId())
                            .putOpt("statusCode", status.getStatusCode())
                            .putOpt("statusDescription", status.getStatusDescription());
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }
}

package standin.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service (the connection of the billing library 7.1.1 to the
 * store app, which this machine lacks). The library's own client types stay on the path (its
 * params, BillingResult, SkuDetails and Purchase, built from their JSON); only the client that
 * binds to the store is replaced. app.billing.BillingClientImpl creates it when the system
 * property "billing.client" names this class.
 *
 * It answers unpaid: it connects, owns no purchases, answers product details from its data file
 * (play-products.json beside it, or the file the property "billing.standin.products" names), and a
 * purchase flow ends USER_CANCELED. Only a test's own call of {@link #answerNextPurchasePaid()}
 * makes the next purchase flow end with a purchase, which it then owns until it is consumed;
 * {@link #answerNextPurchasePaidUnanswered()} takes the payment but ends the flow in ERROR, so the
 * store holds a purchase the app has not verified; {@link #redeemPromotion} records a promotion
 * code redeemed in the store (a purchase without account identifiers). It makes no purchase itself.
 * The flow's obfuscated account and profile ids are read through the params' own getters (zzc,
 * zzd) and the chosen SkuDetails through zzg.
 */
public class PlayStoreStandIn extends BillingClient {
    private static final String DEFAULT_PRODUCTS = "stubs/java/standin/billing/play-products.json";
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext;
    private static boolean answerLost;
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    public PlayStoreStandIn(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: the next purchase flow ends paid instead of cancelled. */
    public static synchronized void answerNextPurchasePaid() {
        payNext = true;
    }

    /**
     * For tests only: the next purchase flow is paid, but its answer to the app breaks off (ERROR,
     * as when the connection to the store drops); the store keeps the purchase.
     */
    public static synchronized void answerNextPurchasePaidUnanswered() {
        payNext = true;
        answerLost = true;
    }

    /**
     * For tests only: the player redeems a promotion code for the product in the store. The store
     * owns the purchase from then on; it carries no account identifiers, since the app did not
     * start it. Returns false for a product the store does not sell.
     */
    public static synchronized boolean redeemPromotion(Context context, String productId) {
        JSONObject product = readProducts().get(productId);
        if (product == null) {
            return false;
        }
        owned.add(purchase(context, productId, product.optString("type"), null, null));
        return true;
    }

    /** For tests only: forgets every owned purchase and a pending paid answer. */
    public static synchronized void reset() {
        owned.clear();
        payNext = false;
        answerLost = false;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // The listener is called at once on the caller's thread; the library calls it back only
        // after binding to the store.
        state = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        // Unlike the library, which answers SERVICE_DISCONNECTED when not connected, this stub
        // answers regardless of state, within the call.
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (JSONObject product : readProducts().values()) {
                if (product.optString("type").equals(params.getSkuType())
                        && params.getSkusList().contains(product.optString("productId"))) {
                    details.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IllegalStateException | JSONException e) {
            skuListener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    private static Map<String, JSONObject> readProducts() {
        try {
            String path = System.getProperty("billing.standin.products", DEFAULT_PRODUCTS);
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            Map<String, JSONObject> byId = new LinkedHashMap<>();
            for (int i = 0; i < products.length(); i++) {
                byId.put(products.getJSONObject(i).optString("productId"), products.getJSONObject(i));
            }
            return byId;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and the connection state are ignored, and an owned, unconsumed product is
        // bought again, where the library answers ITEM_ALREADY_OWNED.
        final Purchase purchase;
        final boolean lost;
        synchronized (PlayStoreStandIn.class) {
            purchase = payNext ? newPurchase(params) : null;
            lost = answerLost;
            payNext = false;
            answerLost = false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Cancelled by the user."), null);
                } else if (lost) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, "The connection to the store broke off."), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private Purchase newPurchase(BillingFlowParams params) {
        SkuDetails sku = (SkuDetails) params.zzg().get(0);
        Purchase purchase = purchase(context, sku.getSku(), sku.getType(), params.zzc(), params.zzd());
        owned.add(purchase);
        return purchase;
    }

    private static Purchase purchase(Context context, String productId, String type, String accountId, String profileId) {
        try {
            orderCount++;
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.standin-" + orderCount)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("type", type)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + orderCount + "-" + System.nanoTime())
                    .putOpt("obfuscatedAccountId", accountId)
                    .putOpt("obfuscatedProfileId", profileId)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            // The purchase carries an empty signature, where Play signs each purchase's JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        queryPurchasesAsync(params.zza(), purchasesListener);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (PlayStoreStandIn.class) {
            for (Purchase purchase : owned) {
                if (skuType.equals(typeOf(purchase))) {
                    list.add(purchase);
                }
            }
        }
        purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
    }

    private static String typeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        synchronized (PlayStoreStandIn.class) {
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                        owned.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                    return;
                }
            }
        }
        ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned."));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        synchronized (PlayStoreStandIn.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    consumeListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
                    return;
                }
            }
        }
        consumeListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned."), params.getPurchaseToken());
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Fixed answer: every feature is reported unsupported, whereas the library answers per
        // feature.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    // The SDK uses none of the calls below; the stand-in does not offer them.

    private static UnsupportedOperationException notOffered() {
        return new UnsupportedOperationException("Not offered by the Play Store stand-in.");
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) {
        throw notOffered();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) {
        throw notOffered();
    }

    @Override
    public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) {
        throw notOffered();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        throw notOffered();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        throw notOffered();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {
        throw notOffered();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        throw notOffered();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        throw notOffered();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
        throw notOffered();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {
        throw notOffered();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        throw notOffered();
    }
}

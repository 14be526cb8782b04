/*
 * Implements GoogleIapApi by combining two clients: a BillingClient wrapper for Play Billing
 * calls, and a MobillClient, passed to AbstractIapClient, for server-side purchase verification.
 * The SKU and purchase queries, consume and acknowledge must run on a worker thread and turn
 * BillingException and InterruptedException into IapException. A purchase spans two calls.
 * launchPurchaseFlow records the ProductTransaction as pending and sets purchaseInProgress under
 * lock; the billing client later calls onPurchasesUpdated, which attaches that transaction to the
 * matching purchase, clears both fields and hands the outcome to the listener through the main
 * thread. Only one purchase flow can be pending at a time.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapStoreCode;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.VerifyPurchaseRequest;
import com.cynovio.android.iap.mobill.VerifyPurchaseWithPriceRequest;

import util.MainThreadRunner;
import util.StringUtils;
import util.ThreadChecker;

import core.ServiceZone;

import app.billing.BillingClient;
import app.billing.BillingUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util2.CountryDetector;
import cf.PromotionUtils;
import core.AbstractIapClient;
import core.IapClient;
import iap.purchase.ErrorInfo;
import iap.purchase.IapErrors;
import iap.purchase.IapResults;
import iap.purchase.PurchaseItem;
import z9.ProductTransaction;

class GoogleIapServiceImpl extends AbstractIapClient implements GoogleIapApi, com.android.billingclient.api.PurchasesUpdatedListener {
    /**
     * Product types this client accepts, compared ignoring case. It is a subset of the names
     * GoogleIapProfile can encode, leaving out NON_CONSUMABLE and NON_RENEWABLE.
     */
    private static final String[] PRODUCT_TYPES = new String[]{
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };

    private final BillingClient billingClient;
    private final PurchasesUpdatedListener listener;
    /**
     * Guards purchaseInProgress and pendingCallback. These are changed by launchPurchaseFlow on a
     * worker thread, by the billing callback, and by dispose on the main thread.
     */
    private final Object lock = new Object();

    private boolean purchaseInProgress = false;
    private ProductTransaction pendingCallback = null;

    /**
     * Builds a Google-store MobillClient and a new BillingClient from the same context.
     */
    public GoogleIapServiceImpl(Context context,
                                String appKey,
                                ServiceZone serviceZone,
                                PurchasesUpdatedListener listener) {
        this(context,
                createBillingClient(context, appKey, serviceZone),
                new BillingClient.BillingClientBuilder(context).build(),
                listener
        );
    }

    GoogleIapServiceImpl(Context context,
                         MobillClient iapClient,
                         BillingClient billingClient,
                         PurchasesUpdatedListener listener) {
        super(context, iapClient);

        this.billingClient = billingClient;
        // Registers this object as the billing listener, so every purchase update from that client
        // arrives in onPurchasesUpdated.
        this.billingClient.setListener(this);
        this.listener = listener;
    }

    /**
     * Builds the verification MobillClient, tagged with the package name, the Google store code
     * and the detected country.
     */
    public static MobillClient createBillingClient(Context context,
                                                   String appKey,
                                                   ServiceZone serviceZone) {
        String countryCode = getCountryCode(context);
        MobillClient client = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setStoreCode(IapStoreCode.GOOGLE_PLAY_STORE)
                .setCountryCode(countryCode)
                .build();

        // Only KR and JP, in any case, count as domestic. Any other code, including the "ZZ"
        // fallback, turns on overseas mode.
        if (!"KR" .equalsIgnoreCase(countryCode) && !"JP" .equalsIgnoreCase(countryCode)) {
            client.setOverseas(true);
        }

        return client;
    }

    /**
     * Tries the detector first, then the default locale's country, then "ZZ", so the result is
     * never null or empty.
     */
    private static String getCountryCode(Context context) {
        String countryCode = CountryDetector.getCountryCode(context);
        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    /**
     * Hands the call to MainThreadRunner so the listener runs on the main thread. result and
     * purchases are passed through as given, and purchases may be null.
     */
    private void notifyListener(ErrorInfo result, List<UpdatedPurchase> purchases) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private static boolean isAccountMatch(Purchase purchase, ProductTransaction transaction) {
        AccountIdentifiers identifier = purchase.getAccountIdentifiers();
        if (identifier != null) {
            return transaction.matchesIdentifier(identifier.getObfuscatedAccountId());

        } else {
            return false;
        }
    }

    /**
     * The pending transaction is attached only when all of these hold: the purchase is not yet
     * acknowledged, is not a promotion, holds exactly one product equal to the transaction's
     * product id (case-sensitive), and carries a matching account. For a transaction on "gem_100",
     * a purchase of ["gem_100"] passes the product check, while ["gem_100","gem_200"] never does.
     */
    private static boolean isValidPurchase(Purchase purchase, ProductTransaction transaction) {
        if (transaction == null) {
            return false;
        }

        boolean back = purchase.isAcknowledged()
                || PromotionUtils.isPromotionPurchase(purchase);
        if (back) {
            return false;
        }

        // check product
        List<String> purchasedProducts = purchase.getProducts();
        if (purchasedProducts.size() != 1 || !purchasedProducts.get(0).equals(transaction.getProductId())) {
            return false;
        }

        // check account
        return isAccountMatch(purchase, transaction);
    }

    void setPendingCallback(ProductTransaction pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    ProductTransaction getPendingCallback() {
        return this.pendingCallback;
    }

    /**
     * Clears the pending state before releasing the billing client. A flow in progress then no
     * longer blocks a new one, and a late purchase update finds no pending transaction.
     */
    @Override
    public void dispose() {
        ThreadChecker.checkMainThread();
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingCallback(null);
        }

        billingClient.dispose();
    }

    @Override
    public List<Purchase> queryPurchases(String productType) throws IapException {
        ThreadChecker.checkWorkerThread();

        try {
            return billingClient.queryPurchases(productType);

        } catch (BillingException e) {
            throw GoogleExceptionMapper.toIapException(e);

        } catch (InterruptedException e) {
            throw IapErrors.fromInterrupted(e);
        }
    }

    @Override
    public String getStoreCode() {
        return IapStoreCode.GOOGLE_PLAY_STORE;
    }

    @Override
    public String getClientVersion() {
        return billingClient.getVersion();
    }

    /**
     * Queries the single id through querySkuDetails and returns the entry whose sku matches
     * ignoring case. An empty or non-matching result throws productNotFound.
     */
    @Override
    public SkuDetails querySkuDetail(String productType, String productId) throws IapException {
        ThreadChecker.checkWorkerThread();

        List<SkuDetails> skuDetailList = querySkuDetails(productType, Collections.singletonList(productId));
        for (SkuDetails sku : skuDetailList) {
            if (productId.equalsIgnoreCase(sku.getSku()))
                return sku;
        }

        throw IapErrors.productNotFound(productId);
    }

    /**
     * Must be called on the main thread. The callback receives the billing result mapped through
     * GoogleIapResults.
     */
    @Override
    public void startSetup(IapClient.SetupCallback callback) {
        ThreadChecker.checkMainThread();

        billingClient.startSetup(new BillingClient.ResultListener() {
            @Override
            public void onResult(BillingResult result) {
                callback.onSetupFinished(GoogleIapResults.fromBillingResult(result));
            }
        });
    }

    @Override
    public String[] getSupportedProductTypes() {
        return PRODUCT_TYPES;
    }

    /**
     * Comparison ignores case; a null or unknown type returns false.
     */
    @Override
    public boolean isSupportedProductType(String productType) {
        for (String pt : PRODUCT_TYPES) {
            if (pt.equalsIgnoreCase(productType))
                return true;
        }

        return false;
    }

    /**
     * No thread check is made here. The request carries the purchase's original JSON with the
     * local price and currency, and verifyPurchaseWithPrice from AbstractIapClient produces the
     * PurchaseItem.
     */
    @Override
    public PurchaseItem createPurchaseRequest(Purchase purchase, String productId,
                                              float localPrice, String currencyCode, String paymentSeq) throws IapException {

        VerifyPurchaseWithPriceRequest request = VerifyPurchaseWithPriceRequest.builder()
                .setUserId(getUserId())
                .setProductId(productId)
                .setPurchaseData(purchase.getOriginalJson())
                .setPaymentSequence(paymentSeq)
                .setPrice(localPrice)
                .setCurrencyCode(currencyCode)
                .setCountryCode(getClientInfo())
                .build();

        return verifyPurchaseWithPrice(request);
    }

    /**
     * Consuming needs only the purchase token. The call waits on the billing client, so an
     * interrupt while waiting becomes an IapException.
     */
    @Override
    public void consumePurchase(Purchase purchase) throws IapException {
        ThreadChecker.checkWorkerThread();

        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.consumePurchase(params);

        } catch (BillingException e) {
            throw GoogleExceptionMapper.toIapException(e);

        } catch (InterruptedException e) {
            throw IapErrors.fromInterrupted(e);
        }
    }

    /**
     * The product id is the first entry of the purchase's product list, so that list must be
     * non-empty. The purchase signature is sent as the payload.
     */
    @Override
    public PurchaseItem requestPurchaseVerify(Purchase purchase, String paymentSeq, String accessToken) throws IapException {
        VerifyPurchaseRequest request = VerifyPurchaseRequest.builder()
                .setProductId(purchase.getProducts().get(0))
                .setPaymentSequence(paymentSeq)
                .setPurchaseData(purchase.getOriginalJson())
                .setPayload(purchase.getSignature())
                .build();

        return verifyPurchase(request);
    }

    /**
     * Acknowledging needs only the purchase token and maps failures the same way consumePurchase
     * does.
     */
    @Override
    public void acknowledgePurchase(Purchase purchase) throws IapException {
        ThreadChecker.checkWorkerThread();

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.acknowledgePurchase(params);

        } catch (BillingException e) {
            throw GoogleExceptionMapper.toIapException(e);

        } catch (InterruptedException e) {
            throw IapErrors.fromInterrupted(e);
        }
    }

    /**
     * Called by the billing client for each purchase update, and it produces one of three
     * outcomes. On success with purchases, there is one entry per purchase, and only those passing
     * isValidPurchase carry the pending transaction. On success with a null list, the listener
     * gets a null list. On failure, there is one entry with no purchase and the pending
     * transaction, which may itself be null. In every case the pending state is cleared, so the
     * next launchPurchaseFlow can start.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        synchronized (lock) {
            ProductTransaction transaction = getPendingCallback();


            List<UpdatedPurchase> updatedPurchases = null;
            boolean success = BillingUtils.isSuccess(result);

            if (success && purchases != null) {
                updatedPurchases = new ArrayList<>();

                // attach the pending transaction to the purchase that matches it
                for (Purchase purchase : purchases) {
                    UpdatedPurchase updatedPurchase;
                    if (isValidPurchase(purchase, transaction)) {
                        updatedPurchase = new UpdatedPurchase(purchase, transaction);
                    } else {
                        updatedPurchase = new UpdatedPurchase(purchase, null);
                    }

                    updatedPurchases.add(updatedPurchase);
                }

            } else if (!success) {
                // This failure entry tells the listener which transaction the error belongs to.
                updatedPurchases = new ArrayList<>();
                updatedPurchases.add(new UpdatedPurchase(null, transaction));
            }

            setPendingCallback(null);
            purchaseInProgress = false;
            notifyListener(GoogleIapResults.fromBillingResult(result), updatedPurchases);
        }
    }

    @Override
    public List<SkuDetails> querySkuDetails(String productType, List<String> productIds) throws IapException {
        // check call threading.
        ThreadChecker.checkWorkerThread();

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(productType)
                .build();

        try {
            return billingClient.querySkuDetails(params);

        } catch (BillingException e) {
            throw GoogleExceptionMapper.toIapException(e);

        } catch (InterruptedException e) {
            throw IapErrors.fromInterrupted(e);
        }
    }

    /**
     * Must run on a worker thread, and transaction must be non-null. If a flow is already pending,
     * the listener gets PURCHASE_IN_PROGRESS with a null list and nothing is launched. Otherwise
     * the transaction is made pending before launching, so the result callback can find it.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, ProductTransaction transaction) {
        // check call threading.
        ThreadChecker.checkWorkerThread();

        // check purchase flow is already in progress.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyListener(IapResults.PURCHASE_IN_PROGRESS, null);
                return;

            } else {
                setPendingCallback(transaction);
                purchaseInProgress = true;
            }
        }

        // launch purchase flow
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(transaction.getObfuscatedAccountId())
                .setObfuscatedProfileId(transaction.getObfuscatedProfileId())
                .build();
        billingClient.launchBillingFlow(activity, params);
    }
}

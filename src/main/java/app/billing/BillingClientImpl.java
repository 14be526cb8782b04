/*
 * Wraps the Play Billing library client so that each request first makes sure the service is
 * connected, then runs once the connection result is known. Every operation goes through
 * executeServiceRequest, which calls startConnection. startConnection reports success at once when
 * already connected, polls every 10 ms on the main thread while a connection is in progress, or
 * starts a new connection when disconnected, then hands the result to a ServiceRequest. The
 * blocking query, consume and acknowledge methods must run on a worker thread and wait on a
 * BlockingResultHolder that the async variants fill. startSetup must run first, on the main
 * thread, because it creates the shared library client that dispose later ends and clears.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.iap.google.billing.BillingException;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import iap.purchase.IapLogger;

import util.MainThreadRunner;
import util.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Google billing client implementation.<br/>
 * 구글 결제 클라이언트 구현 클래스.
 */
class BillingClientImpl implements BillingClient, PurchasesUpdatedListener {
    /**
     * Only the application context is kept, taken in the constructor. It is what
     * createBillingClient passes to the library builder or to the reflective constructor.
     */
    private final Context context;
    /**
     * May be null, and then notifyPurchases drops the result. setListener can replace it at any
     * time.
     */
    private PurchasesUpdatedListener listener;
    /**
     * Shared library client: null until startSetup creates it, and null again after dispose. It is
     * package-visible so LaunchFlowRequest can read it, and every request path checks it for null
     * and answers with BillingResponses.clientNull.
     */
    com.android.billingclient.api.BillingClient billingClient;

    /**
     * Constructor.
     *
     * @param context  Context whose application context is kept. <br/> 애플리케이션 컨텍스트를 보관합니다.
     * @param listener Listener for the result of the purchase task. <br/> 구매 처리 결과에 대한 리스너
     */
    BillingClientImpl(final Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public String getVersion() {
        return "6.2.1";
    }

    // Intentionally does nothing; the messages are dropped.
    private static void log(String msg) {
    }

    /**
     * startConnection builds its log message with this method before it reaches its own switch. So
     * an unknown state throws here first, and state 3 gets a name but still throws in that
     * switch's default.
     */
    private String stateToString(int connectState) {
        switch (connectState) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * The listener field is read when the posted task runs, not when it is posted, so a
     * setListener call in between decides who gets the result. With no listener the result is
     * dropped.
     */
    final void notifyPurchases(BillingResult errorCode, List<Purchase> purchases) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(errorCode, purchases);
                }
            }
        });
    }

    /**
     * A disconnection after setup is ignored here, so a request is answered only once, through
     * onBillingSetupFinished.
     */
    private void executeServiceRequest(final ServiceRequest request) {
        log("Start service connection.");
        startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult errorCode) {
                request.onConnected(errorCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        // No result comes back from this call. Connection errors come back through notifyPurchases
        // with no purchases, and real purchase outcomes come back through onPurchasesUpdated.
        executeServiceRequest(new LaunchFlowRequest(this, activity, params));
    }

    @Override
    public void setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public List<SkuDetails> querySkuDetails(final SkuDetailsParams skuDetailsParams) throws BillingException, InterruptedException {
        // It must run off the main thread because it blocks until the library callback fills the
        // holder.
        ThreadChecker.checkWorkerThread();
        final BlockingResultHolder<List<SkuDetails>> result = new BlockingResultHolder<>();
        querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult errorCode, List<SkuDetails> skuDetailsList) {
                result.setResult(errorCode, skuDetailsList);
            }
        });
        // The default holder has a timeout of zero, and Object.wait(0) waits with no time limit
        // until setResult runs. An error code becomes a BillingException inside awaitResult.
        List<SkuDetails> skuDetailsList = result.awaitResult();

        // A successful response with a null list still fails, as noData.
        if (skuDetailsList == null) {
            throw new BillingException(BillingResponses.noData);
        }
        return skuDetailsList;
    }

    @Override
    public void startSetup(final ResultListener resultListener) {
        log("Starting setup.");
        // The new client is stored in the field before connecting, because startConnection and
        // each request read billingClient.
        ThreadChecker.checkMainThread();

        final BillingClientImpl client = this;
        client.billingClient = createBillingClient();
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void onConnected(final BillingResult errorCode) {
                // Every setup outcome is posted to the main thread before it reaches the caller's
                // listener, including clientNull and a failed connection.
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                resultListener.onResult(errorCode);
                            }
                        });
            }
        });
    }


    @Override
    public void dispose() {
        log("Disposing the billing client.");
        ThreadChecker.checkMainThread();

        // After the field is cleared, later requests get clientNull until startSetup runs again.
        if (billingClient != null) {
            billingClient.endConnection();
        }

        billingClient = null;
    }

    @Override
    public List<Purchase> queryPurchases(final String skuType) throws BillingException, InterruptedException {
        ThreadChecker.checkWorkerThread();

        final BlockingResultHolder<List<Purchase>> result = new BlockingResultHolder<>();
        queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult errorCode, List<Purchase> purchases) {
                result.setResult(errorCode, purchases);
            }
        });

        List<Purchase> purchases = result.awaitResult();
        // On connection errors queryPurchasesAsync passes an empty list, but the error code makes
        // awaitResult throw first. So this check only catches a successful response that has no
        // list.
        if (purchases == null) {
            throw new BillingException(BillingResponses.noData);
        }
        return purchases;
    }

    @Override
    public void consumePurchase(final ConsumeParams params) throws BillingException, InterruptedException {
        ThreadChecker.checkWorkerThread();

        final BlockingResultHolder<String> result = new BlockingResultHolder<>();
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult errorCode, String purchaseToken) {
                // The token is discarded; only the response code matters. Success returns normally
                // and any error is thrown from awaitResult.
                result.setResult(errorCode, null);
            }
        });

        result.awaitResult();
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        ThreadChecker.checkWorkerThread();

        final BlockingResultHolder<Void> holder = new BlockingResultHolder<>();
        acknowledgeAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                holder.setResult(billingResult, null);
            }
        });
        holder.awaitResult();
    }

    /**
     * Each async method follows the same order. First it reports the connection error as is, then
     * clientNull if the field has been cleared, and otherwise it forwards the call to the library
     * with the caller's listener.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener skuDetailsListener) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void onConnected(BillingResult errorCode) {
                if (BillingUtils.isError(errorCode)) {
                    skuDetailsListener.onSkuDetailsResponse(errorCode, null);
                    return;
                }

                // This is checked again after connecting because dispose can clear the field
                // before this callback runs.
                if (billingClient == null) {
                    skuDetailsListener.onSkuDetailsResponse(BillingResponses.clientNull, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, skuDetailsListener);
            }
        });
    }

    public void acknowledgeAsync(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void onConnected(BillingResult errorCode) {
                if (BillingUtils.isError(errorCode)) {
                    listener.onAcknowledgePurchaseResponse(errorCode);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResponses.clientNull);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * Chooses by the library's connection state. State 2 reports success at once, state 1 re-runs
     * this method after 10 ms on the main thread, and state 0 starts a real connection. State 3 or
     * any other value throws IllegalStateException.
     */
    void startConnection(final BillingClientStateListener listener) {
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingResponses.clientNull);
            return;
        }

        int connectionState = billingClient.getConnectionState();
        log("Current connection state: " + stateToString(connectionState));

        switch (connectionState) {
            case 2:
                log("Billing service is already connected.");
                listener.onBillingSetupFinished(BillingResponses.success);
                break;

            case 1:
                log("Billing service is connecting.");
                // Polls while a connection started by an earlier request is still in progress.
                // Later requests wait for that attempt instead of starting another.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startConnection(listener);
                    }
                }, 10);
                break;

            case 0:
                log("Try connecting to a billing service.");
                // Both callbacks are passed on to the given listener. For requests made through
                // executeServiceRequest, the disconnection callback does nothing.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        log("Billing setup is finished. Response code: " + billingResult.getResponseCode());
                        if (BillingUtils.isSuccess(billingResult)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }
                        listener.onBillingSetupFinished(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Run once per request with success, with the library's setup result, or with clientNull when
     * no library client exists.
     */
    interface ServiceRequest {
        void onConnected(BillingResult errorCode);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void onConnected(BillingResult errorCode) {
                if (BillingUtils.isError(errorCode)) {
                    // The library supplies no token on these paths, so the callback gets the token
                    // from the params instead.
                    listener.onConsumeResponse(errorCode, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingResponses.clientNull, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * The retry delay in startConnection's 10 ms poll goes through this package-visible method.
     */
    void postDelayed(Runnable runnable, long delayMillis) {
        MainThreadRunner.postDelayed(runnable, delayMillis);
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void onConnected(BillingResult result) {
                if (BillingUtils.isError(result)) {
                    // Errors come with an empty list rather than null.
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }

                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingResponses.clientNull, new ArrayList<Purchase>());
                    return;
                }

                // The skuType string is used as the product type of the library's query
                // parameters.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build();
                billingClient.queryPurchasesAsync(params, listener);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult errorCode, List<Purchase> purchases) {
        IapLogger.log("GoogleBillingClientImpl", "Purchase updated.");

        // A success with no purchases, whether null or empty, stops here. Any error, even one with
        // no purchases, and any success with purchases goes on to the listener on the main thread.
        if (BillingUtils.isSuccess(errorCode) && (purchases == null || purchases.isEmpty())) {
            return;
        }
        notifyPurchases(errorCode, purchases);
    }

    com.android.billingclient.api.BillingClient createBillingClient() {
        // It must run on the main thread. If the system property billing.client is set, that class
        // is built by reflection with the application context and this instance. A missing class,
        // a missing constructor or a failing constructor becomes IllegalStateException.
        ThreadChecker.checkMainThread();
        // The setting "billing.client" names a stand-in for the store's billing service (a
        // subclass of the library's client taking (Context, PurchasesUpdatedListener)).
        String standIn = System.getProperty("billing.client");
        if (standIn != null) {
            try {
                return (com.android.billingclient.api.BillingClient) Class.forName(standIn)
                        .getConstructor(Context.class, PurchasesUpdatedListener.class).newInstance(context, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the billing client " + standIn, e);
            }
        }
        // This instance is registered as the purchase listener, so updates arrive in onPurchasesUpdated and are
        // then forwarded.
        return com.android.billingclient.api.BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

}

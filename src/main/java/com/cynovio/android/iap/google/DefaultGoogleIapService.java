/*
 * Drives the store's billing for one app key. The constructor builds a GoogleIapApi with this
 * object as its purchase-update listener, and a task factory on top of it. Setup, user changes and
 * every store operation become factory tasks, and each task receives the account current at the
 * moment it is created, so operations started before setUserId get a null account. Tasks go
 * through execute, which queues them on the executor and reposts each result to the main thread;
 * setup alone is dispatched straight on the main thread. Purchase results from a failed launch or
 * a store update reach resultCallback only through deliverPurchaseResults.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;

import java.util.Collections;
import java.util.List;

import core.IapService;
import core.ServiceZone;
import iap.purchase.CallbackTask;
import iap.purchase.ErrorInfo;
import iap.purchase.IapListeners;
import iap.purchase.IapLogger;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;
import iap.purchase.PurchaseRequest;
import iap.purchase.QueryOptions;
import iap.purchase.SubscriptionStatus;
import iap.purchase.TaskExecutor;
import iapcallback.ResultListener;
import util.MainThreadRunner;
import util.StringUtils;
import y9.GoogleIapTaskFactory;

/**
 * The service of the store served by the billing library: each operation is a task of
 * GoogleIapTaskFactory run one at a time on the task executor, and every result is handed back
 * on the main thread. Purchase updates from the store go through the purchase-result task to the
 * result callback.
 */
class DefaultGoogleIapService extends GoogleIapService implements GoogleIapApi.PurchasesUpdatedListener {
    private static final String TAG = "DefaultGoogleIapService";

    private final GoogleIapApi googleApi;
    private final GoogleIapTaskFactory taskFactory;
    /**
     * Shared by every task started through execute; dispose shuts it down.
     */
    private final TaskExecutor executor = new TaskExecutor();
    /**
     * Receives every purchase result list: both launches that fail and purchases the store
     * reports.
     */
    private final IapListeners.ResultCallback resultCallback;

    /**
     * Written only inside synchronized setUserId and read from any thread, hence volatile. It is
     * null until a valid user is set, and again after an empty or rejected user ID.
     */
    private volatile IapAccount account;

    DefaultGoogleIapService(Context context, String appKey, IapListeners.ResultCallback resultCallback, ServiceZone serviceZone) {
        this.resultCallback = resultCallback;
        // Registering this object as the listener is what routes the store's purchase updates to
        // onPurchasesUpdated.
        this.googleApi = new GoogleIapApi.GoogleIapApiBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchaseUpdatedListener(this)
                .build();
        this.taskFactory = GoogleIapTaskFactory.create(googleApi);
    }

    /**
     * The executor may report on its own thread, so posting through MainThreadRunner makes every
     * listener run on the main thread, failures included.
     */
    private <T> void execute(CallbackTask<T> task, final ResultListener<ErrorInfo, T> listener) {
        executor.execute(task, new ResultListener<ErrorInfo, T>() {
            @Override
            public void onResult(final ErrorInfo result, final T value) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result, value);
                    }
                });
            }
        });
    }

    /**
     * A null list means the task failed before any purchase was known, so the error is wrapped as
     * a single PurchaseData. An empty list sends nothing. Example: a failed launch delivers
     * [PurchaseData(error)], while an update task that returns [] reaches no callback.
     */
    private void deliverPurchaseResults(ErrorInfo result, @Nullable List<PurchaseData> purchases) {
        if (purchases == null) {
            purchases = Collections.singletonList(new PurchaseData(result));
        }
        if (!purchases.isEmpty()) {
            resultCallback.onPurchaseResults(purchases);
        }
    }

    /**
     * A new user gets the login task, which finishes the store purchases left unprocessed.
     */
    @Override
    public synchronized void setUserId(String userId) {
        IapAccount current = account;
        // Setting the same user again returns here, so the login task and the store's user are not
        // redone. A null userId never matches, since equals(null) is false.
        if (current != null && current.getAccountId().equals(userId)) {
            return;
        }

        // A null or empty ID, or one that IapAccount rejects, leaves newAccount null. That clears
        // both the account and the store's user.
        IapAccount newAccount = null;
        if (!StringUtils.isNullOrEmpty(userId)) {
            try {
                newAccount = IapAccount.fromAccountId(userId);
            } catch (IapException e) {
                IapLogger.error(TAG, "Failed to create the account: " + e);
            }
        }
        account = newAccount;
        googleApi.setUserId(newAccount != null ? userId : null);

        if (newAccount != null) {
            // The login result is only logged, so no caller is told whether it succeeded.
            execute(taskFactory.createLoginTask(newAccount), new ResultListener<ErrorInfo, Void>() {
                @Override
                public void onResult(ErrorInfo result, Void value) {
                    IapLogger.info(TAG, "Login task finished: " + result);
                }
            });
        }
    }

    /**
     * The store connection starts on the main thread.
     */
    @Override
    public void startSetup(@NonNull final IapListeners.SetupListener listener) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The setup task is dispatched directly rather than queued on the executor, so it
                // does not wait behind other tasks. Only a failure is forwarded from here; the
                // listener is also handed to the task itself.
                taskFactory.createSetupBillingTask(account, listener).dispatchResult(new ResultListener<ErrorInfo, Void>() {
                    @Override
                    public void onResult(ErrorInfo result, Void value) {
                        if (result.isFailure()) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * A launch that fails before the store's purchase flow opens is reported to the result
     * callback; a launched flow reports through onPurchasesUpdated.
     */
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull PurchaseRequest request) {
        // Uses the account held at call time, which is null before a user is set.
        execute(taskFactory.createLaunchPurchaseTask(activity, account, request), new ResultListener<ErrorInfo, Void>() {
            @Override
            public void onResult(ErrorInfo result, Void value) {
                if (result.isFailure()) {
                    deliverPurchaseResults(result, null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(ErrorInfo result, List<GoogleIapApi.UpdatedPurchase> purchases) {
        // Store updates are queued like any other task and turned into PurchaseData by the product
        // details task. They are delivered after the tasks queued before them.
        execute(taskFactory.createProductDetailsTask(account, result, purchases), new ResultListener<ErrorInfo, List<PurchaseData>>() {
            @Override
            public void onResult(ErrorInfo taskResult, List<PurchaseData> purchaseResults) {
                deliverPurchaseResults(taskResult, purchaseResults);
            }
        });
    }

    @Override
    public void queryProducts(@NonNull final ResultListener<ErrorInfo, ProductsResult> listener) {
        execute(taskFactory.createProductsTask(account), new ResultListener<ErrorInfo, Pair<List<ProductDetail>, List<ProductItem>>>() {
            @Override
            public void onResult(ErrorInfo result, Pair<List<ProductDetail>, List<ProductItem>> products) {
                // A null pair becomes a null ProductsResult. Otherwise first holds the product
                // details and second the product items.
                listener.onResult(result, products == null ? null : new ProductsResult(products.first, products.second));
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull QueryOptions options, @NonNull ResultListener<ErrorInfo, List<PurchaseItem>> listener) {
        execute(taskFactory.createConsumablePurchasesTask(account, options.isAllStores()), listener);
    }

    @Override
    public void queryActivatedPurchases(@NonNull QueryOptions options, @NonNull ResultListener<ErrorInfo, List<PurchaseItem>> listener) {
        execute(taskFactory.createActivatedPurchasesTask(account, options.isAllStores()), listener);
    }

    @Override
    public void querySubscriptionsStatus(boolean includeExpired, @NonNull ResultListener<ErrorInfo, List<SubscriptionStatus>> listener) {
        execute(taskFactory.createSubscriptionsTask(account, includeExpired), listener);
    }

    /**
     * Tasks not yet started are dropped; the store connection ends on the main thread.
     */
    @Override
    public void dispose() {
        // Shutting down before releasing the connection keeps queued tasks from starting against
        // it.
        executor.shutdown();
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                googleApi.dispose();
            }
        });
    }
}

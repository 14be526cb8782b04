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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public interface BillingClient {
    /**
     * Returns the version string.
     *
     * @return version
     */
    String getVersion();

    /**
     * Sets up an asynchronous task that calls a Google billing service.<br/>
     * 구글 결제 서비스를 호출하는 비동기 작업을 설정합니다.
     *
     * @param listener Listener for the result of the setup task.<br/> 설정 처리 결과에 대한 리스너
     */
    void startSetup(ResultListener listener);

    /**
     * Disposes the current billing client. You should call this method when the current billing client is no more needed.<br/>
     * 현재 결제 클라이언트를 해체합니다. 현재 결제 클라이언트를 더 이상 사용할 수 없으면 이 메소드를 호출해야 합니다.
     */
    void dispose();

    /**
     * Sets a listener to receive the result of a purchase.<br/>
     * 구매 결과를 받게 될 리스너를 설정합니다.
     *
     * @param listener {@link PurchasesUpdatedListener}
     */
    void setListener(PurchasesUpdatedListener listener);

    /**
     * Returns a list of {@link com.android.billingclient.api.SkuDetails}, containing detailed information about your products. <br/>
     * 제품에 대한 {@link com.android.billingclient.api.SkuDetails} 목록을 반환합니다.
     *
     * @param params {@link SkuDetailsParams}
     * @return List of {@link com.android.billingclient.api.SkuDetails}
     * @throws BillingException If the result is not {@link BillingResponses#success} or data is not exist.
     * @throws InterruptedException If the current thread has been interrupted.
     */
    List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * Starts a launch flow to purchases a product.<br/>
     * 제품 구매 플로우를 실행합니다.
     *
     * @param activity You can use this to start a billing flow.
     *
     * @param params {@link BillingFlowParams}
     */
    void launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * Returns the purchases of the given type.<br/>
     * 지정한 유형의 구매 목록을 반환합니다.
     *
     * @param skuType   type of the purchases to query
     * @return List of {@link com.android.billingclient.api.Purchase}
     * @throws BillingException If the result is not {@link BillingResponses#success} or data is not exist.
     * @throws InterruptedException If the current thread has been interrupted.
     */
    List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException;

    /**
     * Consumes a purchase.
     *
     * @param params {@link ConsumeParams}
     * @throws BillingException If the result is not {@link BillingResponses#success} or {@code null}.
     * @throws InterruptedException If the current thread has been interrupted.
     */
    void consumePurchase(ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * 구매를 인증합니다.
     *
     * @param params {@link AcknowledgePurchaseParams}
     * @throws BillingException If the result is not {@link BillingResponses#success} or {@code null}.
     * @throws InterruptedException If the current thread has been interrupted.
     */
    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    /**
     * Interface of the {@link #startSetup} callback.
     */
    interface ResultListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param errorCode The error code. ( {@link BillingResult} )
         */
        void onResult(BillingResult errorCode);
    }

    /**
     * Builder to create {@link BillingClient}.
     */
    final class BillingClientBuilder {
        /**
         * The builder has no setter for listener, so build always passes null. A purchase listener
         * must be set later with setListener.
         */
        private final Context context;
        private PurchasesUpdatedListener listener;

        /**
         * Constructor.
         *
         * @param context The context.
         */
        public BillingClientBuilder(final Context context) {
            this.context = context;
        }

        /**
         * Builds {@link BillingClient}.
         *
         * @return {@link BillingClient}
         */
        public BillingClient build() {
            return new BillingClientImpl(context, listener);
        }
    }
}

/*
 * Declares the blocking calls to the purchase server: product lookup, purchase reservation and
 * verification, status changes, payment logs, and the queries of consumable, activated and
 * subscription purchases. Builder collects the configuration and checks it before creating a
 * MobillClientImpl. The client also carries settable state between calls: the user ID and the
 * verbose and overseas flags.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.List;

import core.ServiceZone;
import validation.Validate;

/**
 * Client of the Mobill purchase server. Every call blocks, so it is made from a worker thread.
 */
public interface MobillClient {

    @NonNull
    List<Purchase2> queryConsumablePurchases(@NonNull ConsumableQuery query) throws MobillException;

    /**
     * Reserves a purchase on the server before the store's purchase flow is opened.
     */
    @NonNull
    Reservation reservePurchase(@NonNull ReservePurchaseRequest reserveRequest) throws MobillException;

    void changePurchaseStatus(@NonNull ChangePurchaseStatusParams params) throws MobillException;

    @NonNull
    String getAppKey();

    void logPurchaseEvent(@NonNull PaymentLog paymentLog) throws MobillException;

    /**
     * Purchases that are still active for the user, such as running subscriptions.
     */
    @NonNull
    List<Purchase2> queryActivatedPurchases(@NonNull ActivatedQuery query) throws MobillException;

    String getUserId();

    /**
     * Sets the user whose purchases the later calls make and query.
     */
    void setUserId(String userId);

    @NonNull
    List<SubscriptionStatus> querySubscriptionStatus(@NonNull SubscriptionStatusRequest statusRequest) throws MobillException;

    /**
     * The service zone the client was built with.
     */
    @NonNull
    ServiceZone getConfig();

    /**
     * The device country the client was built with; product replies must name the same.
     */
    @NonNull
    String getCountryCode();

    @NonNull
    Purchase2 verifyPurchase(@NonNull VerifyPurchaseRequest verifyRequest) throws MobillException;

    /**
     * ProductDetailsRequest turns an ActivatedStatus into the activated=true or activated=false
     * query parameter.
     */
    @NonNull
    List<ProductDetails> queryProductDetails(@NonNull ActivatedStatus activatedStatus) throws MobillException;

    /**
     * Verification that also carries the price paid, unlike verifyPurchase.
     */
    @NonNull
    Purchase2 verifyPurchaseWithPrice(@NonNull VerifyPurchaseWithPriceRequest priceRequest) throws MobillException;

    void setVerbose(boolean verbose);

    void setOverseas(boolean overseas);

    class Builder {
        private String packageName;
        private String appKey;
        private ServiceZone serviceZone;
        private String storeCode;
        private String countryCode;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Checks the app key, the service zone and the country code with Validate before the
         * client is created.
         */
        public MobillClient build() {
            Validate.checkNotEmpty(appKey, "App key cannot be null or empty.");
            Validate.checkNotNull(serviceZone, "Service zone cannot be null.");
            Validate.checkNotEmpty(countryCode, "Country code cannot be null or empty.");
            return new MobillClientImpl(appKey, null, countryCode, serviceZone);
        }
    }
}

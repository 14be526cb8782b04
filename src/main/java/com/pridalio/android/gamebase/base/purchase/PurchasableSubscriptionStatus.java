package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import app.util.StringUtil;
import billing.PurchasableData;

/**
 * Purchasable SubscriptionStatus
 */

public class PurchasableSubscriptionStatus extends ValueObject implements PurchasableData {
    /**
     * In-Game product identifier registered in Console
     */
    public String gamebaseProductId;
    /**
     * userId = user id
     */
    public String userId;
    /**
     * Identifier for the product registered on the market, using the management tool of the market operation
     */
    public String marketItemId;
    /**
     * The storeCode of subscription product
     */
    public String storeCode;
    /**
     * The originalPaymentId of subscription product
     */
    public String originalPaymentId;
    /**
     * The paymentId of subscription product
     */
    public String paymentId;
    /**
     * Purchase Payment Number
     */
    public String paymentSeq;
    /**
     * The purchasetime of subscription product
     */
    public long purchaseTime;
    /**
     * The itemSeq of subscription product
     */
    public long itemSeq;
    /**
     * The expiryTime of subscription product
     */
    public long expiryTime;
    /**
     * Item price
     */
    public float price;
    /**
     * Currency symbol
     */
    public String currency;
    /**
     * Item Type = autoRenewSubscription / nonRenewSubscription
     */
    public String productType;
    /**
     * The status code of subscription product
     */
    public int statusCode;
    /**
     * The status description of subscription product
     */
    public String statusDescription;
    /**
     * The purchaseToken of subscription product
     */
    public String purchaseToken;
    /**
     * The payload of subscription product
     */
    public String payload;
    /**
     * The purchaseType of subscription product
     */
    public String purchaseType;

    /**
     * Returns null for null or empty input or for unparsable JSON, and never throws. Callers must
     * check for null before reading statusCode or expiryTime.
     */
    public static PurchasableSubscriptionStatus from(String json) {
        if(StringUtil.isEmptyOrNull(json)) { return null; }
        try {
            return ValueObject.fromJson(json, PurchasableSubscriptionStatus.class);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Accessors share storage with the public fields, so a change through either is visible
     * through the other.
     */
    @Override
    public String getGamebaseProductId() {
        return this.gamebaseProductId;
    }

    @Override
    public String getMarketItemId() {
        // Only a getter is implemented here for marketItemId. The interface does not change it.
        return this.marketItemId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    /**
     * Replaces the parsed product id in place. This is the same contract PurchasableReceipt
     * implements, so shared code can handle both.
     */
    @Override
    public void setGamebaseProductId(String gamebaseProductId) {
        this.gamebaseProductId = gamebaseProductId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}

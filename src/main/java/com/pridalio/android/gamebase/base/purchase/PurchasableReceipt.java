package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import app.util.StringUtil;
import billing.PurchasableData;

/**
 * Purchasable Receipt
 */
public class PurchasableReceipt extends ValueObject implements PurchasableData {
    /**
     * As the In-Game product Id registered in the Console
     */
    public String gamebaseProductId;
    /**
     * marketItemId = product Identifier to get a purchase The Lookup key
     */
    public String marketItemId;
    /**
     * userId = user id, getOrder receipt Verification Response
     */
    public String userId;
    /**
     * Item Type (general item / time item)
     */
    public String productType;
    /**
     * Purchase code
     */
    public String paymentId;
    /**
     * Purchase time
     */
    public long purchaseTime;
    /**
     * Purchase Payment Number
     */
    public String paymentSeq;
    /**
     * Purchase Item Number
     */
    public long itemSeq;
    /**
     * Store id
     */
    public String storeCode;
    /**
     * Purchase type
     */
    public String purchaseType;
    /**
     * Purchase token
     */
    public String purchaseToken;
    /**
     * Payload of developer
     */
    public String payload;
    /**
     * Expiry time
     */
    public long expiryTime;
    /**
     * Purchase Item Price
     */
    public float price;
    /**
     * Currency Type
     */
    public String currency;
    /**
     * The original paymentId at the time of the initial subscription
     */
    public String originalPaymentId;

    /**
     * Returns null for null or empty input or for unparsable JSON, and never throws. Callers must
     * check for null.
     */
    public static PurchasableReceipt from(String json) {
        if(StringUtil.isEmptyOrNull(json)) { return null; }
        try {
            return ValueObject.fromJson(json, PurchasableReceipt.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These accessors read and write the public fields directly, so both routes see the same
     * values.
     */
    @Override
    public String getGamebaseProductId() {
        return this.gamebaseProductId;
    }

    /**
     * No setter is implemented here for marketItemId. It changes only through the public field.
     */
    @Override
    public String getMarketItemId() {
        return this.marketItemId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    /**
     * Lets code working through PurchasableData replace the parsed product id in place.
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

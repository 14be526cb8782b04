package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import app.util.StringUtil;

/**
 * Purchasable Item
 */
public class PurchasableItem extends ValueObject {
    /**
     * In-Game product identifier registered in Console
     */
    public String gamebaseProductId;
    /**
     * Identifier for the product registered on the market, using the management tool of the market operation
     */
    public String marketItemId;
    /**
     * Item name
     */
    public String itemName;
    /**
     * Purchase Item Number
     */
    public long itemSeq;
    /**
     * Item Type = consume / nonConsume / autoRenewSubscription / nonRenewSubscription
     */
    public String productType;
    /**
     * Item Price
     */
    public float price;
    /**
     * Default Item price format according to currency
     */
    public String localizedPrice;
    /**
     * Item name
     */
    public String localizedTitle;
    /**
     * Currency symbol
     */
    public String currency;
    /**
     * Item description
     */
    public String localizedDescription;
    /**
     * Item sale available flag. When Console accounting is true, it is false to stop sale or update
     */
    public boolean isActive;

    /**
     * Returns null for null or empty input and for JSON that fails to parse, and never throws.
     * Callers must check for null rather than catch. price is a float; localizedPrice holds the
     * currency-formatted text.
     */
    public static PurchasableItem from(String json) {
        if(StringUtil.isEmptyOrNull(json)) { return null; }
        try {
            return ValueObject.fromJson(json, PurchasableItem.class);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.pridalio.android.gamebase.base.purchase;

/**
 * A store module of the purchase adapter (an object such as purchase.gg.PurchaseGg), found by class
 * name and checked against the SDK version.
 */
public interface Purchasable {
    /**
     * Compared with the SDK version before the module is used.
     */
    String getAdapterVersion();
}

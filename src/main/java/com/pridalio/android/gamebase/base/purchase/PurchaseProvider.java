/*
 * Entry point for purchase support. StoreCode lists the store identifier strings, and
 * newToastPurchasable passes the work to ToastPurchasableLoader, which creates the IAP adapter by
 * reflection.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;

public class PurchaseProvider {
    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String HUAWEI = "HUAWEI";
        public static final String GALAXY = "GALAXY";
        public static final String ONESTORE = "ONESTORE";
        public static final String AMAZON = "AMAZON";
        public static final String MYCARD = "MYCARD";
        public static final String REDBEANCC = "REDBEANCC";
        public static final String ONEMP = "ONEMP";
    }
    /**
     * Get {@link GamebaseToastPurchasable} Instance
     *
     * @return {@link GamebaseToastPurchasable} Instance
     * @throws ReflectionException Not have ToastPurchasable exception
     */
    public static GamebaseToastPurchasable newToastPurchasable() throws ReflectionException {
        // Throws ReflectionException when the adapter class cannot be created or cast.
        return ToastPurchasableLoader.loadToastPurchasable();
    }

}

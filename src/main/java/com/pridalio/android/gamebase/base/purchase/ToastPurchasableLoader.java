/*
 * Creates the IAP adapter from its fully qualified class name through ClassLoaderUtil and casts it
 * to GamebaseToastPurchasable.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;

import app.util.ClassLoaderUtil;

class ToastPurchasableLoader {
    public static GamebaseToastPurchasable loadToastPurchasable() throws ReflectionException {
        GamebaseToastPurchasable toastIap;

        try {
            toastIap = (GamebaseToastPurchasable) ClassLoaderUtil.createInstance("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter");
        } catch (Exception e) {
            throw new ReflectionException("Not supported ToastIap : ", e);
        }

        // A null result from createInstance is also reported as a ReflectionException, so callers
        // never receive null.
        if(toastIap == null) {
            throw new ReflectionException("Not supported ToastIap");
        }

        return toastIap;
    }
}

/*
 * Chooses an IAP service implementation from the store code in ServiceConfig and creates it by
 * reflection. The class is looked up by name at run time, so this factory has no compile-time
 * reference to any store module. The chosen class must offer a static newService(ServiceConfig).
 */
package com.cynovio.android.iap;

import android.text.TextUtils;

import util.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import core.IapService;
import core.ServiceConfig;

/**
 * IAP service factory.
 */
public class IapServices {
    /**
     * Name of the static factory that each implementation class must declare, taking a single
     * ServiceConfig.
     */
    private final static String NEW_SERVICE_METHOD = "newService";

    /**
     * Returns instance of {@link IapService}.
     *
     * @param serviceConfig configuration of service
     * @param <T>           subtype of {@link IapService}
     * @return instance of {@link IapService}
     */
    @SuppressWarnings("unchecked")
    public static <T extends IapService> T newService(ServiceConfig serviceConfig) {
        String storeCode = serviceConfig.getStoreCode();
        String className = null;

        // Matching ignores case, so "gg" selects the Google class. A null store code matches
        // nothing and reaches the exception below.
        if (IapStoreCode.GOOGLE_PLAY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.google.GoogleIapService";

        } else if (IapStoreCode.ONE_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.onestore.OneStoreIapService";

        } else if (IapStoreCode.GALAXY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.galaxy.GalaxyIapService";

        } else if (IapStoreCode.AMAZON_APP_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.amazon.AmazonIapService";

        } else if (IapStoreCode.HUAWEI_APP_GALLERY.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.huawei.HuaweiIapService";

        } else if (IapStoreCode.MYCARD.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.mycard.MyCardIapService";
        }

        // Each reflection failure is only printed and then falls through to the
        // IllegalArgumentException. An absent implementation class is therefore reported the same
        // way as an unknown store code.
        if (!TextUtils.isEmpty(className)) {
            try {
                Method serviceMethod = ReflectionUtils.getMethod(className, NEW_SERVICE_METHOD, ServiceConfig.class);
                // The cast to T is unchecked; a caller expecting the wrong subtype gets a
                // ClassCastException at its own assignment.
                return (T) ReflectionUtils.invokeStatic(serviceMethod, serviceConfig);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }
}

/*
 * Immutable settings for creating a store's purchase service, built only through Builder. The
 * Builder constructor is package-private, so outside code gets one from newBuilder with the
 * context. The builder collects app key, store code, service zone and result callback, and build
 * runs five ThreadChecker checks before copying the values into final fields. The service zone
 * starts as ServiceZone.DEFAULT, so a caller must set only app key, store code and callback.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import iap.purchase.IapListeners;
import util.ThreadChecker;

/**
 * What IapServices needs to create a store's in-app purchase service.
 */
public class ServiceConfig {
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;
    private final IapListeners.ResultCallback listener;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change this
     * config.
     */
    private ServiceConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
        this.listener = builder.listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * The callback that receives the results of purchases.
     */
    public IapListeners.ResultCallback getListener() {
        return listener;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * Passing null to setServiceZone replaces this default, and build checks it like the other
         * values.
         */
        private ServiceZone serviceZone = ServiceZone.DEFAULT;
        private IapListeners.ResultCallback listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setResultCallback(IapListeners.ResultCallback listener) {
            this.listener = listener;
            return this;
        }

        public ServiceConfig build() {
            // The checks run in field order, and app key and store code must be non-empty, not
            // just non-null.
            ThreadChecker.checkNotNull(context, "Context cannot be null.");
            ThreadChecker.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            ThreadChecker.checkNotNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            ThreadChecker.checkNotNull(serviceZone, "Service zone cannot be null.");
            ThreadChecker.checkNotNull(listener, "Result callback cannot be null.");
            return new ServiceConfig(this);
        }
    }
}

package com.cynovio.android.iap.google;

import android.content.Context;

import util.ThreadChecker;

import core.IapService;
import core.ServiceZone;
import iap.purchase.IapListeners;
import core.ServiceConfig;

/**
 * Facade to Play Store in-app purchasing.
 */
public abstract class GoogleIapService implements IapService {

    /**
     * Reflective entry point looked up by name from IapServices. Renaming this method or changing
     * its parameter list breaks that lookup without any compile error.
     */
    static GoogleIapService newService(ServiceConfig config) {
        return new GoogleIapServiceBuilder(config.getContext())
                .setAppKey(config.getAppKey())
                .setListener(config.getListener())
                .setServiceZone(config.getServiceZone())
                .build();
    }

    /**
     * Builder of {@link GoogleIapService}
     */
    public static class GoogleIapServiceBuilder {
        private final Context context;
        private String appKey;
        private IapListeners.ResultCallback listener;
        private ServiceZone serviceZone;

        /**
         * Create builder of {@link GoogleIapService}
         *
         * @param context context
         */
        public GoogleIapServiceBuilder(Context context) {
            this.context = context;
            // The zone defaults to DEFAULT, so callers only need setServiceZone to pick another
            // zone. Passing null explicitly fails in build().
            this.serviceZone = ServiceZone.DEFAULT;
        }

        /**
         * Creates an instance of {@link GoogleIapService}.
         *
         * @return instance of {@link GoogleIapService}
         */
        public GoogleIapService build() {
            // Validation happens at build time, not in the setters, so the setters can be called
            // in any order.
            ThreadChecker.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            ThreadChecker.checkNotNull(listener, "Purchases updated listener cannot be null.");
            ThreadChecker.checkNotNull(serviceZone, "Service zone cannot be null.");
            return new DefaultGoogleIapService(context, appKey, listener, serviceZone);
        }

        /**
         * Sets the appKey of Project.
         *
         * @param appKey appKey of Project
         * @return this {@link GoogleIapServiceBuilder} instance
         */
        public GoogleIapServiceBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the purchases updated listener.
         *
         * @param listener purchases updated listener
         * @return this {@link GoogleIapServiceBuilder} instance
         */
        public GoogleIapServiceBuilder setListener(IapListeners.ResultCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone service zone
         * @return this {@link GoogleIapServiceBuilder} instance
         */
        public GoogleIapServiceBuilder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}

/*
 * Immutable pair of purchase query flags, made only through its Builder. newBuilder() returns a
 * Builder whose setters chain, and build() copies the two flags into final fields. Both flags are
 * false unless set.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Purchasable Configuration
 *
 */
@SuppressWarnings("FieldCanBeLocal")
public class PurchasableConfiguration extends ValueObject {
    /**
     * When getOrder includes all store products.
     */
    private final boolean allStores;
    /**
     * When getOrder includes expired Subscription products.
     */
    private final boolean includeExpiredSubscriptions;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isAllStores() {
        return allStores;
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    /**
     * Private, so build() is the only way to get an instance; later calls on the same Builder do
     * not change configurations already built.
     */
    private PurchasableConfiguration(Builder builder) {
        this.allStores = builder.allStores;
        this.includeExpiredSubscriptions = builder.includeExpiredSubscriptions;
    }

    public static class Builder {
        private boolean allStores = false;
        private boolean includeExpiredSubscriptions = false;

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        public PurchasableConfiguration build() {
            return new PurchasableConfiguration(this);
        }

        /**
         * Private, so callers must start from PurchasableConfiguration.newBuilder().
         */
        private Builder() {
        }
    }
}

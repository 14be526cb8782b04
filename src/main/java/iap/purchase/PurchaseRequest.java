/*
 * Describes one purchase to make: the product id, a developer payload and extra string fields. The
 * builder collects these values and drops extras whose value is null. It checks the product id
 * when building and gives the request its own copy of the extras, so later builder calls do not
 * change a request already built.
 */
package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import validation.Validate;

/**
 * A request to buy one product: its product ID, the developer payload and extra fields that
 * the purchase server keeps with the purchase (such as "gamebasePayload").
 */
public class PurchaseRequest {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    private PurchaseRequest(String productId, String developerPayload, Map<String, String> extras) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * build replaces a missing payload with an empty string, so this is never null.
     */
    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        // An empty extras map is reported as null, so callers see either null or a map with at
        // least one key.
        return extras.isEmpty() ? null : extras;
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        /**
         * Filled by putExtra and copied at build time.
         */
        private final Map<String, String> extras = new HashMap<>();

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * A null value leaves the key out.
         */
        public Builder putExtra(String key, String value) {
            if (value != null) {
                extras.put(key, value);
            }
            return this;
        }

        public PurchaseRequest build() {
            // Validate.checkNotEmpty checks the product id before anything is built.
            Validate.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            // Example: setProductId("gem") with no payload and putExtra("k", null) gives payload
            // "" and getExtras null.
            return new PurchaseRequest(productId, developerPayload == null ? "" : developerPayload,
                    new HashMap<>(extras));
        }
    }
}

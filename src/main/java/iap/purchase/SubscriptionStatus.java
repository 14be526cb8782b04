/*
 * Holds one subscription's status together with its JSON text, both produced by the nested
 * Builder. The caller sets fields on the builder, then build serializes them into a JSONObject and
 * keeps that builder as the status's storage, so every getter reads a builder field. The JSON text
 * is computed once, while the getters keep reading the live builder.
 */
package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status of one subscription as the purchase server reports it; the status code is the
 * numeric form of the reference status (see PurchaseInfoMapper).
 */
public class SubscriptionStatus {
    /**
     * The builder that made this status; it serves as the field storage for every getter.
     */
    private final Builder b;
    /**
     * Fixed at build time; getJson and toString both return it as is.
     */
    private final String json;

    private SubscriptionStatus(Builder builder, String json) {
        this.b = builder;
        this.json = json;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMarketId() {
        return b.marketId;
    }

    /**
     * Reads the same market id field as getMarketId; there is no separate store code.
     */
    public String getStoreCode() {
        return b.marketId;
    }

    public String getPaymentId() {
        return b.paymentId;
    }

    public String getOriginalPaymentId() {
        return b.originalPaymentId;
    }

    public String getPaymentSeq() {
        return b.paymentSeq;
    }

    public String getProductId() {
        return b.productId;
    }

    public String getProductSeq() {
        return b.productSeq;
    }

    public String getProductType() {
        return b.productType;
    }

    public String getUserId() {
        return b.userId;
    }

    /**
     * 0 when never set, since the builder's float field defaults to zero.
     */
    public float getPrice() {
        return b.price;
    }

    public String getCurrency() {
        return b.currency;
    }

    public String getAccessToken() {
        return b.accessToken;
    }

    public String getPurchaseType() {
        return b.purchaseType;
    }

    public long getPurchaseTime() {
        return b.purchaseTime;
    }

    public long getExpiryTime() {
        return b.expiryTime;
    }

    public String getDeveloperPayload() {
        return b.developerPayload;
    }

    /**
     * 0 when never set; unlike unset string fields, it still appears in the JSON.
     */
    public int getStatusCode() {
        return b.statusCode;
    }

    /**
     * The server's status name, such as "ON_HOLD".
     */
    public String getStatusDescription() {
        return b.referenceStatus;
    }

    @Nullable
    public String getExtra(String key) {
        // Null both when no extras map was set and when the map has no such key.
        return b.extras == null ? null : b.extras.get(key);
    }

    @NonNull
    public String getJson() {
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return json;
    }

    public static class Builder {
        private String marketId;
        private String paymentId;
        private String originalPaymentId;
        private String paymentSeq;
        private String productId;
        private String productSeq;
        private String productType;
        private String userId;
        private float price;
        private String currency;
        private String accessToken;
        private String purchaseType;
        private long purchaseTime;
        private long expiryTime;
        private String developerPayload;
        private int statusCode;
        private String referenceStatus;
        /**
         * Kept by reference as given; build turns it into a nested JSON object.
         */
        private Map<String, String> extras;

        public Builder setMarketId(String marketId) {
            this.marketId = marketId;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setReferenceStatus(String referenceStatus) {
            this.referenceStatus = referenceStatus;
            return this;
        }

        public Builder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * JSONException comes from org.json, which rejects a non-finite number such as a NaN
         * price.
         */
        public SubscriptionStatus build() throws JSONException {
            // putOpt skips null values, so an unset string field is absent from the JSON rather
            // than written as null; price, purchaseTime, expiryTime and statusCode use put and
            // always appear. For example, a builder with only productId "p1" set gives JSON
            // holding productId plus those four numbers, each zero.
            JSONObject json = new JSONObject()
                    .putOpt("marketId", marketId)
                    .putOpt("paymentId", paymentId)
                    .putOpt("originalPaymentId", originalPaymentId)
                    .putOpt("paymentSeq", paymentSeq)
                    .putOpt("productId", productId)
                    .putOpt("productSeq", productSeq)
                    .putOpt("productType", productType)
                    .putOpt("userId", userId)
                    .put("price", price)
                    .putOpt("currency", currency)
                    .putOpt("accessToken", accessToken)
                    .putOpt("purchaseType", purchaseType)
                    .put("purchaseTime", purchaseTime)
                    .put("expiryTime", expiryTime)
                    .putOpt("developerPayload", developerPayload)
                    .put("statusCode", statusCode)
                    .putOpt("referenceStatus", referenceStatus);
            // The extras key is written only when a map was set; an empty map gives an empty
            // object.
            if (extras != null) {
                json.put("extras", new JSONObject(extras));
            }
            // Passes this builder itself, not a copy, so a setter called after build changes what
            // the built status's getters return, but not its JSON text.
            return new SubscriptionStatus(this, json.toString());
        }
    }
}

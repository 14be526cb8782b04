/*
 * Wraps one product object of the product reply and reads each field on demand, so nothing is
 * checked when the object is made.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * One product registered on the purchase server.
 */
public class ProductDetails {
    private final JSONObject jsonObject;

    ProductDetails(@NonNull JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Nullable
    public String getProductId() {
        // isNull is true both for a missing key and for a JSON null, and either case returns null.
        // A value that is not a string comes back as its text.
        return jsonObject.isNull("productId") ? null : jsonObject.optString("productId", null);
    }

    @Nullable
    public String getProductSeq() {
        return jsonObject.isNull("productSeq") ? null : jsonObject.optString("productSeq", null);
    }

    @Nullable
    public String getProductType() {
        return jsonObject.isNull("productType") ? null : jsonObject.optString("productType", null);
    }

    @Nullable
    public String getProductName() {
        return jsonObject.isNull("productName") ? null : jsonObject.optString("productName", null);
    }

    @Nullable
    public String getDescription() {
        return jsonObject.isNull("description") ? null : jsonObject.optString("description", null);
    }

    public boolean isActivated() {
        // optBoolean gives false when the key is missing or its value cannot be read as a boolean.
        return jsonObject.optBoolean("activated");
    }

    @NonNull
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}

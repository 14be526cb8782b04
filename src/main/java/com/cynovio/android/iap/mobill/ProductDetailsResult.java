/*
 * Reads the country code and the product list from the product reply's result object each time it
 * is asked.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "result" of the product query: {"countryCode": "KR", "products": [product, ...]}.
 */
class ProductDetailsResult {
    private final JSONObject result;

    ProductDetailsResult(@NonNull JSONObject result) {
        this.result = result;
    }

    /**
     * Valid when it names a country and holds a product list.
     */
    boolean isValid() {
        // Example: {"countryCode":"KR","products":[]} is valid with no products, while a null
        // countryCode, or a products value that is not an array, is not.
        return !result.isNull("countryCode") && result.optJSONArray("products") != null;
    }

    String getCountryCode() {
        // Gives null when the key is missing.
        return result.optString("countryCode", null);
    }

    @NonNull
    List<ProductDetails> getProducts() throws JSONException {
        // A missing or non-array products value gives an empty list here, and an element that is
        // not an object throws JSONException.
        List<ProductDetails> products = new ArrayList<>();
        JSONArray array = result.optJSONArray("products");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                products.add(new ProductDetails(array.getJSONObject(i)));
            }
        }
        return products;
    }
}

/*
 * Reads the purchase list out of a reply's result object on every call to getPurchases, wrapping
 * each element in a Purchase2.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "result" of a purchase-list reply: {"purchases": [purchase, ...]}. A missing list is empty.
 */
class ActivatedResult {
    private final JSONObject result;

    ActivatedResult(@NonNull JSONObject result) {
        this.result = result;
    }

    @NonNull
    List<Purchase2> getPurchases() throws JSONException {
        List<Purchase2> purchases = new ArrayList<>();
        // optJSONArray gives null both for a missing key and for a value that is not an array, so
        // either case yields an empty list.
        JSONArray array = result.optJSONArray("purchases");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // ends the read with no partial list.
                purchases.add(new Purchase2(array.getJSONObject(i)));
            }
        }
        return purchases;
    }
}

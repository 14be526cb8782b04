/*
 * Parses a product reply and rebuilds its "result" object as a ProductDetailsResult on every
 * getResult call; a missing result throws JSONException.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ProductDetailsResponse extends MobillResponse {

    ProductDetailsResponse(String json) throws JSONException {
        super(json);
    }

    ProductDetailsResult getResult() throws JSONException {
        return new ProductDetailsResult(getRoot().getJSONObject("result"));
    }
}

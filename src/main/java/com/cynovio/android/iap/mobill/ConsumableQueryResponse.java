package com.cynovio.android.iap.mobill;

import java.util.List;

import org.json.JSONException;

/**
 * Reply to the consumable purchases query; "result" has the same shape as the activated one.
 */
class ConsumableQueryResponse extends MobillResponse {

    ConsumableQueryResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * Throws JSONException when "result" is missing or not an object.
     */
    List<Purchase2> getResult() throws JSONException {
        // A "result" without a "purchases" array gives an empty list, not an error.
        return new ActivatedResult(getRoot().getJSONObject("result")).getPurchases();
    }
}

/*
 * Reply whose "result" object is wrapped as a Purchase2; getResult throws JSONException when
 * "result" is missing.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class PurchaseResponse extends MobillResponse {

    PurchaseResponse(String json) throws JSONException {
        super(json);
    }

    Purchase2 getResult() throws JSONException {
        return new Purchase2(getRoot().getJSONObject("result"));
    }

}

/*
 * Reply that exposes its "result" object as an ActivatedResult; getResult throws JSONException
 * when "result" is missing.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ActivatedResponse extends MobillResponse {

    ActivatedResponse(String json) throws JSONException {
        super(json);
    }

    ActivatedResult getResult() throws JSONException {
        return new ActivatedResult(getRoot().getJSONObject("result"));
    }
}

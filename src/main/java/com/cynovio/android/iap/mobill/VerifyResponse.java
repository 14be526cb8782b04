/*
 * Reply to a verification request that adds nothing to MobillResponse's status getters.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class VerifyResponse extends MobillResponse {

    VerifyResponse(String json) throws JSONException {
        super(json);
    }

}

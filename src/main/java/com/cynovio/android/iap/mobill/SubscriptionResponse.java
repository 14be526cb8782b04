package com.cynovio.android.iap.mobill;

import org.json.JSONException;

/**
 * Subscription reply. It uses only the base envelope parsing.
 */
class SubscriptionResponse extends MobillResponse {

    SubscriptionResponse(String json) throws JSONException {
        super(json);
    }

}

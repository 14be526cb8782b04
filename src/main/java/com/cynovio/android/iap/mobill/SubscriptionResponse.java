/*
 * Reply to a subscription status query that turns result.subscriptions into a list of
 * SubscriptionStatus objects.
 */
package com.cynovio.android.iap.mobill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Subscription status reply.
 */
class SubscriptionResponse extends MobillResponse {

    SubscriptionResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * "result" is {"subscriptions": [status, ...]}; throws JSONException when it is missing.
     */
    List<SubscriptionStatus> getResult() throws JSONException {
        List<SubscriptionStatus> statuses = new ArrayList<>();
        // optJSONArray returns null when "subscriptions" is absent or is not an array, and the
        // list then stays empty. getJSONObject(i) throws if an element is not an object.
        JSONArray array = getRoot().getJSONObject("result").optJSONArray("subscriptions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                statuses.add(new SubscriptionStatus(array.getJSONObject(i)));
            }
        }
        return statuses;
    }

}

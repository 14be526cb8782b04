/*
 * Reply whose "result" object is wrapped as a Reservation; getResult throws JSONException when
 * "result" is missing.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONException;

class ReservationResponse extends MobillResponse {

    ReservationResponse(String json) throws JSONException {
        super(json);
    }

    Reservation getResult() throws JSONException {
        return new Reservation(getRoot().getJSONObject("result"));
    }
}

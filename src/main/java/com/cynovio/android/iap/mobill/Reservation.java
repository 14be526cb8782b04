package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제 예약에 대한 정보를 가지는 객체입니다.
 */
public class Reservation {

    /**
     * Platform keys removed before the rest of the JSON is returned as extras.
     */
    private static final String[] EXCLUDED_KEYS = {
            "productId", "marketId", "appId", "paymentSeq", "accessToken",
    };

    private final String json;
    private final JSONObject jsonObject;

    Reservation(@NonNull JSONObject jsonObject) {
        // The JSON text captured here drives equals, hashCode and toString.
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * 액세스 토큰(Access Token)을 반환합니다.
     *
     * @return 액세스 토큰(Access Token)
     */
    @Nullable
    public String getAccessToken() {
        return jsonObject.isNull("accessToken") ? null : jsonObject.optString("accessToken", null);
    }

    /**
     * 결제와 관련된 사용자 정의 추가 필드 값들을 반환합니다.
     * <p>
     * Mobill 에서 제공하는 일반적인 필드들(productId,marketId 등)을 제외한, 사용자가 정의한 추가 필드 값들을 반환합니다.
     *
     * @return 추가 필드들의 Map 객체 (key-value 값들로 구성되어 있는 Map 객체).
     */
    @Nullable
    public Map<String, Object> getExtras() {
        // The map comes from JsonUtil.toMap, so value types follow that conversion, not plain
        // strings.
        Map<String, Object> extras;
        try {
            extras = JsonUtil.toMap(jsonObject);
        } catch (JSONException e) {
            return null;
        }
        for (String key : EXCLUDED_KEYS) {
            extras.remove(key);
        }
        // Returns null when nothing is left after exclusion, never an empty map.
        return extras.isEmpty() ? null : extras;
    }

    /**
     * 인앱 플랫폼 고유 번호를 반환합니다.
     *
     * @return 인앱 플랫폼 고유 번호.
     */
    @Nullable
    public String getPaymentSeq() {
        return jsonObject.isNull("paymentSeq") ? null : jsonObject.optString("paymentSeq", null);
    }

    /**
     * 결제 상품의 번호를 반환합니다.
     *
     * @return 결제 상품의 번호
     */
    @Nullable
    public String getProductId() {
        return jsonObject.isNull("productId") ? null : jsonObject.optString("productId", null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Reservation reservation = (Reservation) obj;
        // Equal only when the JSON text is identical, including key order.
        return TextUtils.equals(json, reservation.json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + json;
    }

}

package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제에 대한 결제 영수증 정보를 가지는 객체입니다.
 */
public class Purchase2 {

    /**
     * Keys the platform itself supplies. getExtras returns every top-level key not in this list,
     * so a field added to the response but not listed here shows up as an extra.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            "channel",
            "appId",
            "marketId",
            "userId",
            "paymentSeq",
            "productId",
            "productSeq",
            "productType",
            "paymentId",
            "linkedPaymentId",
            "originalPaymentId",
            "accessToken",
            "price",
            "currency",
            "specialPurchaseType",
            "purchaseTimeMillis",
            "expiryTimeMillis",
            "developerPayload"
    );

    private final String json;
    private final JSONObject jsonObject;

    /**
     * The JSON text is captured once here and drives equals, hashCode and toString. Later changes
     * to the passed object change the getters but not these three.
     */
    Purchase2(@NonNull JSONObject jsonObject) {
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
        // The isNull check comes first so that a JSON null yields Java null rather than a string
        // form of null. An absent key also gives null.
        return jsonObject.isNull("accessToken") ? null : jsonObject.optString("accessToken", null);
    }

    /**
     * 결제에 관련한 사용자 정의 정보를 반환합니다.
     *
     * @return 결제에 관련한 사용자 정의 정보.
     */
    @Nullable
    public String getDeveloperPayload() {
        return jsonObject.isNull("developerPayload") ? null
                : jsonObject.optString("developerPayload", null);
    }

    /**
     * 구독 상품의 만료 날짜를 밀리세컨드로 반환합니다.
     * 값이 없는 경우에는 0을 반환합니다.
     *
     * @return 구독 상품의 만료 날짜.
     */
    public long getExpiryTimeMillis() {
        // Both an absent value and a JSON null give 0, so 0 cannot be told apart from a missing
        // expiry.
        return jsonObject.isNull("expiryTimeMillis") ? 0 : jsonObject.optLong("expiryTimeMillis", 0);
    }

    /**
     * 결제와 관련된 사용자 정의 추가 필드 값들을 반환합니다.
     * <p>
     * Mobill 에서 제공하는 일반적인 필드들(channel,marketId 등)을 제외한, 사용자가 정의한 추가 필드 값들을 반환합니다.
     *
     * @return 추가 필드들의 Map 정보.
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Keys are visited in the JSONObject's own order, so the map is filled in no guaranteed
        // order.
        Iterator<String> it = jsonObject.keys();
        // The map stays null until the first unknown key is found. With no extra keys the method
        // returns null, never an empty map.
        Map<String, String> extras = null;
        while (it.hasNext()) {
            String key = it.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                // getString throws JSONException when the value is JSON null. Numbers and booleans
                // come back as their string form.
                extras.put(key, jsonObject.getString(key));
            }
        }
        return extras;
    }

    /**
     * 결제 건에 대한 결제 고유 번호 중 최초 결제 고유 번호를 반환합니다.
     *
     * @return 최초 결제 고유 번호.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return jsonObject.isNull("originalPaymentId") ? null
                : jsonObject.optString("originalPaymentId", null);
    }

    /**
     * 결제 건에 대한 결제 고유 번호 중 연결된 결제 고유 번호를 반환합니다.
     *
     * @return 연결된 결제 고유 번호.
     */
    @Nullable
    public String getLinkedPaymentId() {
        return jsonObject.isNull("linkedPaymentId") ? null
                : jsonObject.optString("linkedPaymentId", null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Purchase2 purchase = (Purchase2) obj;
        // Equality compares the serialized JSON text, so the same fields in a different key order
        // are not equal.
        return TextUtils.equals(json, purchase.json);
    }

    /**
     * 결제 건에 대한 결제 고유 번호를 반환합니다.
     *
     * @return 결제 고유 번호.
     */
    @Nullable
    public String getPaymentId() {
        return jsonObject.isNull("paymentId") ? null : jsonObject.optString("paymentId", null);
    }

    /**
     * 결제 건에 대한 인앱 플랫폼 고유 번호를 반환합니다.
     *
     * @return 인앱 플랫폼 고유 번호.
     */
    @Nullable
    public String getPaymentSeq() {
        return jsonObject.isNull("paymentSeq") ? null : jsonObject.optString("paymentSeq", null);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same JSON text.
        return json.hashCode();
    }

    /**
     * 결제한 상품의 가격을 반환합니다.
     *
     * @return 결제 상품의 가격.
     */
    public float getPrice() {
        // The double is narrowed to float. For example, 1234567.89 becomes 1234567.9, so precise
        // amounts can lose digits.
        return jsonObject.isNull("price") ? 0.0f : (float) jsonObject.optDouble("price", 0);
    }

    /**
     * 결제한 상품의 통화 코드를 반환합니다.
     *
     * @return 결제한 상품의 통화 코드.
     */
    @Nullable
    public String getCurrency() {
        return jsonObject.isNull("currency") ? null : jsonObject.optString("currency", null);
    }

    /**
     * 결제 상품의 번호를 반환합니다.
     *
     * @return 결제 상품의 번호.
     */
    @Nullable
    public String getProductId() {
        return jsonObject.isNull("productId") ? null : jsonObject.optString("productId", null);
    }

    /**
     * 결제 상품의 고유 번호를 반환합니다.
     *
     * @return 결제 상품의 고유 번호.
     */
    @Nullable
    public String getProductSeq() {
        return jsonObject.isNull("productSeq") ? null : jsonObject.optString("productSeq", null);
    }

    /**
     * 결제한 상품의 타입을 반환합니다.
     *
     * @return 결제한 상품의 타입.
     */
    @Nullable
    public String getProductType() {
        return jsonObject.isNull("productType") ? null : jsonObject.optString("productType", null);
    }

    /**
     * 특정 결제 채널로 부터 결제 거래가 승인된 시간을 1970년 1월 1일부터의 밀리초(milliseconds)으로 반환합니다.
     * <p>
     * 자세한 내용은 System.currentTimeMillis와 같습니다.
     *
     * @return 결제가 승인된 시간.
     */
    public long getPurchaseTimeMillis() {
        // Milliseconds since the epoch. 0 means the field is absent or null.
        return jsonObject.isNull("purchaseTimeMillis") ? 0
                : jsonObject.optLong("purchaseTimeMillis", 0);
    }

    /**
     * 특수 결제 유형을 반환합니다.
     * <p>
     * "Sandbox" 값은 "Test"로 바꾸어 반환합니다.
     * <p>
     * 해당값이 없는 경우에는 null을 반환합니다.
     *
     * @return 특수 결제 유형.
     */
    @Nullable
    public String getSpecialPurchaseType() {
        String type = jsonObject.isNull("specialPurchaseType") ? null
                : jsonObject.optString("specialPurchaseType", null);
        // The match ignores case, so "sandbox" and "SANDBOX" both become "Test". A null type
        // passes through as null.
        return "Sandbox".equalsIgnoreCase(type) ? "Test" : type;
    }

    /**
     * 스토어 코드를 반환합니다.
     *
     * @return 스토어 코드
     */
    @Nullable
    public String getMarketId() {
        return jsonObject.isNull("marketId") ? null : jsonObject.optString("marketId", null);
    }

    /**
     * Mobill 플랫폼 상에서의 사용자 고유 번호를 반환합니다.
     *
     * @return Mobill 플랫폼 상에서의 사용자 고유 번호.
     */
    @Nullable
    public String getUserId() {
        return jsonObject.isNull("userId") ? null : jsonObject.optString("userId", null);
    }

    @Override
    @NonNull
    public String toString() {
        // The full JSON, including accessToken, goes into this string.
        return "MobillPurchase: " + json;
    }

}

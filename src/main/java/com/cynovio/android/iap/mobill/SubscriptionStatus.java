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
 * 구독 상품의 대하여 특정 시점에서 구독의 상태를 가지는 객체입니다.
 */
public class SubscriptionStatus {

    /**
     * Unlike Purchase2, this list has referenceStatus and lacks appId and linkedPaymentId, so
     * those two keys come out as extras here.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            "channel",
            "marketId",
            "userId",
            "paymentSeq",
            "productId",
            "productSeq",
            "productType",
            "paymentId",
            "originalPaymentId",
            "accessToken",
            "price",
            "currency",
            "specialPurchaseType",
            "purchaseTimeMillis",
            "expiryTimeMillis",
            "developerPayload",
            "referenceStatus"
    );

    private final String json;
    private final JSONObject jsonObject;

    SubscriptionStatus(@NonNull JSONObject jsonObject) {
        // The JSON text is captured once for equals, hashCode and toString.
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
        // 0 stands for both an absent and a null expiry.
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
        Iterator<String> it = jsonObject.keys();
        // Null until an unknown key appears, so a status with no extras returns null.
        Map<String, String> extras = null;
        while (it.hasNext()) {
            String key = it.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                // Throws JSONException if an extra key holds JSON null. Other values are turned
                // into strings.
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

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SubscriptionStatus that = (SubscriptionStatus) obj;
        // Equality is by exact JSON text, including key order.
        return TextUtils.equals(json, that.json);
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
     * 인앱 플랫폼 고유 번호를 반환합니다.
     *
     * @return 인앱 플랫폼 고유 번호.
     */
    @Nullable
    public String getPaymentSeq() {
        return jsonObject.isNull("paymentSeq") ? null : jsonObject.optString("paymentSeq", null);
    }

    /**
     * 결제한 상품의 가격을 반환합니다.
     *
     * @return 결제 상품의 가격.
     */
    public float getPrice() {
        // Narrowed from double to float, so large or precise prices can be rounded.
        return jsonObject.isNull("price") ? 0.0f : (float) jsonObject.optDouble("price", 0);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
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
        return jsonObject.isNull("purchaseTimeMillis") ? 0
                : jsonObject.optLong("purchaseTimeMillis", 0);
    }

    /**
     * 특수 결제 유형을 반환합니다.
     * <p>
     * 해당값이 없는 경우에는 null을 반환합니다.
     *
     * @return 특수 결제 유형.
     */
    @Nullable
    public String getSpecialPurchaseType() {
        // Unlike Purchase2, "Sandbox" is returned as it is, with no mapping to "Test".
        return jsonObject.isNull("specialPurchaseType") ? null
                : jsonObject.optString("specialPurchaseType", null);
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
     * 구독 상태를 반환합니다.
     *
     * @return 구독 상태.
     */
    @Nullable
    public String getReferenceStatus() {
        return jsonObject.isNull("referenceStatus") ? null
                : jsonObject.optString("referenceStatus", null);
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

    @NonNull
    @Override
    public String toString() {
        // The full JSON, including accessToken, is printed.
        return "MobillSubscriptionStatus: " + json;
    }

}

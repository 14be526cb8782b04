/*
 * Turns a PaymentLog into a signed POST to sdk/v2.0/paymentLogs/write under the base URL. The
 * log's extras become extra HTTP headers through MobillRequest, and its fields become the JSON
 * body. The URL and body are both built once in the constructor.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link PaymentLog} 객체의 내용을 서버로 전달할 때 사용하는 객체입니다.
 */
public final class PaymentLogRequest extends MobillRequest {

    private final String body;
    private final URL url;

    PaymentLogRequest(@NonNull URL baseUrl, @NonNull String ssoParam, @NonNull PaymentLog paymentLog) throws MalformedURLException, JSONException {
        // ssoParam goes in the app key position, so it is the value the app key header carries.
        super(ssoParam, paymentLog.getExtras());

        // appendPath encodes each segment and adds it to the end; for example, a base path /api
        // becomes /api/sdk/v2.0/paymentLogs/write.
        Uri.Builder uriBuilder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.0")
                .appendPath("paymentLogs")
                .appendPath("write");
        this.url = new URL(uriBuilder.build().toString());
        this.body = buildBody(paymentLog);
    }

    @NonNull
    private String buildBody(@NonNull PaymentLog paymentLog) throws JSONException {
        JSONObject payload = new JSONObject();
        // putOpt skips null values, so unset optional fields such as status, payload or receipt
        // are left out of the body.
        payload.putOpt("marketId", paymentLog.getMarketId());
        payload.putOpt("category", paymentLog.getCategory());
        payload.putOpt("status", paymentLog.getStatus());
        payload.putOpt("paymentSeq", paymentLog.getPaymentSeq());
        payload.putOpt("stepCode", paymentLog.getStepCode());
        payload.putOpt("message", paymentLog.getMessage());
        payload.putOpt("payload", paymentLog.getPayload());
        payload.putOpt("receipt", paymentLog.getReceipt());
        // The key is spelled occuredYmdt. Because occurredTime is a primitive long, this field is
        // always present.
        payload.putOpt("occuredYmdt", paymentLog.getOccurredTime());

        return payload.toString();
    }

    @Override
    @NonNull
    public String getBody() {
        return this.body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }
}

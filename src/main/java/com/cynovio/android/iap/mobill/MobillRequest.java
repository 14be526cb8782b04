/*
 * Base class for the JSON POST requests: subclasses supply the URL and body, and this class adds
 * the common headers and a signature. The timestamp is fixed at construction and used both in the
 * timestamp header and for signing. Repeated calls to getHeaders, toJson or toString therefore
 * carry the same timestamp, but each call computes the signature again. Caller headers are copied
 * first, so the fixed headers written after them win.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class MobillRequest implements HttpRequest {

    /**
     * Captured once, so the signature and the timestamp header always agree, however long after
     * construction getHeaders is called.
     */
    private final long requestedAt;
    private final String appKey;
    private final Map<String, String> headers;

    MobillRequest(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        this.requestedAt = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on every call, so the caller's header map is never modified and returned
        // maps are not shared.
        Map<String, String> headers = new HashMap<>();

        if (this.headers != null) {
            headers.putAll(this.headers);
        }

        // Written after putAll, so a caller header with one of these names is replaced.
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedAt));

        // When signing fails, createSignature returns null and the map simply lacks the signature
        // header instead of the request failing.
        String signature = createSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    public String createSignature() {
        try {
            // The exceptions are only printed; the null return is the only way getHeaders learns
            // that signing failed.
            return MobillSignatureUtils.signRequest(this, requestedAt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public String toJson(int indentSpaces) {
        try {
            // Parses getBody as a JSON object; a body that is not one throws JSONException, and
            // the method returns null.
            return new JSONObject()
                    .putOpt("url", this.getUrl())
                    .putOpt("header", new JSONObject(this.getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    @NonNull
    public String toString() {
        // Goes through getHeaders, so printing a request also computes a signature.
        return "url: " + this.getUrl() + "\n" +
                "headers: " + this.getHeaders() + "\n" +
                "body: " + this.getBody();
    }

    @Override
    public int getConnectTimeout() {
        // Connect and read timeouts share the same fixed value of 10000.
        return 10000;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

}

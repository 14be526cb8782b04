/*
 * Base for HTTP requests that carry an app key and a creation-time timestamp. Each getHeaders call
 * builds a new map that merges the caller headers with the key, the timestamp and an HMAC
 * signature from MobillSignatureUtils. Subclasses supply the URL and may override the defaults of
 * GET, no body and 10-second connect and read timeouts.
 */
package com.cynovio.android.iap.mobill;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpRequest;

abstract class MobillBaseRequest implements HttpRequest {
    private final Map<String, String> headers;
    private final String appKey;
    /**
     * Captured once at construction, so the Requested header and the signature key derived from it
     * stay consistent however often the headers are rebuilt.
     */
    private final long timestamp;

    MobillBaseRequest(@NonNull String appKey, @Nullable Map<String, String> headers) {
        this.appKey = appKey;
        this.headers = headers;
        timestamp = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        if (this.headers != null) {
            headers.putAll(this.headers);
        }

        // Put after the caller headers, so these fixed entries overwrite any caller header with
        // the same name.
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(timestamp));

        String signature = createSignature();
        // When signing fails the signature header is omitted rather than sent empty.
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    public String toJsonString(int indentSpaces) {
        try {
            JSONObject json = new JSONObject();

            json.putOpt("url", getUrl());
            json.putOpt("headers", new JSONObject(getHeaders()));

            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, in which case callers get null.
        return null;
    }

    @Nullable
    public String createSignature() {
        try {
            // Signs only the URL string, not getBody(), with a key rebuilt from the app key and
            // this same timestamp.
            return MobillSignatureUtils.signPreparedRequest(this, timestamp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl() + "\n" +
                "headers: " + getHeaders();
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }
}

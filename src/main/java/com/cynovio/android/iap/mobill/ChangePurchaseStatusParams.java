/*
 * Holds one status change for the purchase server. Builder setters collect the access token, the
 * status and optional headers, and build checks the first two before storing all three in final
 * fields.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import validation.Validate;

/**
 * The status change of one purchase, named by its access token (for example VERIFY_COMPLETED).
 */
public class ChangePurchaseStatusParams {

    private final String accessToken;
    private final String status;
    /**
     * Extra request headers, null when none were set. The map is kept by reference, so later
     * changes to it show through.
     */
    private final Map<String, String> headers;

    private ChangePurchaseStatusParams(String accessToken, String status, Map<String, String> headers) {
        this.accessToken = accessToken;
        this.status = status;
        this.headers = headers;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A builder can be reused: every build call makes a new object from the values set so far.
     */
    public static class Builder {
        private String accessToken;
        private String status;
        private Map<String, String> headers;

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Only the access token and the status are validated, so headers may stay null.
         */
        public ChangePurchaseStatusParams build() {
            Validate.checkNotEmpty(accessToken, "Access token cannot be null or empty.");
            Validate.checkNotEmpty(status, "Status cannot be null or empty.");
            return new ChangePurchaseStatusParams(accessToken, status, headers);
        }
    }
}

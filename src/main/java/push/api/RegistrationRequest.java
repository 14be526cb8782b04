/*
 * Holds one token registration and renders it as the JSON body that PushApiClient posts. A Builder
 * starts from the token and lets the caller set the other fields in any order. build copies those
 * fields into an immutable request, and toJson then writes them under the server's key names.
 */
package push.api;

import org.json.JSONException;
import org.json.JSONObject;

import push.NotificationAgreement;

/**
 * A token registration: the token with its agreement, locale, device and user.
 */
public class RegistrationRequest {
    private final String token;
    private final String oldToken;
    private final String pushType;
    private final NotificationAgreement agreement;
    private final String country;
    private final String language;
    private final String timezoneId;
    private final String deviceId;
    private final String uid;

    private RegistrationRequest(Builder builder) {
        this.token = builder.token;
        this.oldToken = builder.oldToken;
        this.pushType = builder.pushType;
        this.agreement = builder.agreement;
        this.country = builder.country;
        this.language = builder.language;
        this.timezoneId = builder.timezoneId;
        this.deviceId = builder.deviceId;
        this.uid = builder.uid;
    }

    /**
     * The token is fixed here; every other field is optional and set through the builder.
     */
    public static Builder builder(String token) {
        return new Builder(token);
    }

    /**
     * The request body the push server takes.
     */
    public JSONObject toJson() throws JSONException {
        // Unset string fields are null, and JSONObject.put with a null value leaves the key out
        // instead of writing JSON null, so the server sees those fields as absent.
        JSONObject json = new JSONObject()
                .put("token", token)
                .put("pushType", pushType)
                .put("isNotificationAgreement", agreement.isNotificationAllowed())
                .put("isAdAgreement", agreement.isAdvertisementAllowed())
                .put("isNightAdAgreement", agreement.isNightAdvertisementAllowed())
                .put("timezoneId", timezoneId)
                .put("country", country)
                .put("language", language)
                .put("uid", uid)
                .put("deviceId", deviceId);
        if (oldToken != null) {
            json.put("oldToken", oldToken);
        }
        return json;
    }

    public static class Builder {
        private final String token;
        private String oldToken;
        private String pushType;
        /**
         * Without setAgreement, the request carries whatever NotificationAgreement.allAllowed()
         * reports for the three flags.
         */
        private NotificationAgreement agreement = NotificationAgreement.allAllowed();
        private String country;
        private String language;
        private String timezoneId;
        private String deviceId;
        private String uid;

        /**
         * The constructor is package-private, so outside code starts a request through
         * RegistrationRequest.builder.
         */
        Builder(String token) {
            this.token = token;
        }

        /**
         * Each setter returns the builder for chaining, and calling one twice keeps the last
         * value.
         */
        public Builder setAgreement(NotificationAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setTimezoneId(String timezoneId) {
            this.timezoneId = timezoneId;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setOldToken(String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public RegistrationRequest build() {
            return new RegistrationRequest(this);
        }
    }
}

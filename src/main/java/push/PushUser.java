/*
 * Parses a registered push user from a server JSON object: required string fields, an activation
 * date, and a NotificationAgreement assembled from optional flags. The constructor throws
 * JSONException when any required key is missing, so callers get either a complete user or an
 * exception.
 */
package push;

import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateParser;
import util.JsonConverter;

public class PushUser {
    private final String country;
    private final String language;
    private final String pushType;
    private final String timezoneId;
    private final String token;
    private final String userId;
    private Date activatedDate;
    private final NotificationAgreement agreement;

    public PushUser(@NonNull JSONObject jsonObject) throws JSONException {
        this.pushType = jsonObject.getString("pushType");
        this.token = jsonObject.getString("token");
        this.userId = jsonObject.getString("uid");
        this.country = jsonObject.getString("country");
        this.language = jsonObject.getString("language");
        this.timezoneId = jsonObject.getString("timezoneId");
        this.activatedDate = DateParser.parse(jsonObject.getString("activatedDateTime"));

        // optBoolean yields false when isNotificationAgreement is absent, so a missing flag means
        // notifications are not allowed.
        NotificationAgreement.Builder agreementBuilder = NotificationAgreement.builder(jsonObject.optBoolean("isNotificationAgreement"));

        // Language sets the ad defaults: for any language other than ko both ad flags start true,
        // for ko they keep the builder's false; e.g. language en with no ad keys reports ads and
        // night ads allowed.
        if (!this.language.equals("ko")) {
            agreementBuilder.setAdvertisementAllowed(true);
            agreementBuilder.setNightAdvertisementAllowed(true);
        }

        // Explicit flags override the language default; getBoolean also accepts the strings true
        // and false but throws JSONException for other values.
        if (jsonObject.has("isAdAgreement")) {
            agreementBuilder.setAdvertisementAllowed(jsonObject.getBoolean("isAdAgreement"));
        }

        if (jsonObject.has("isNightAdAgreement")) {
            agreementBuilder.setNightAdvertisementAllowed(jsonObject.getBoolean("isNightAdAgreement"));
        }

        this.agreement = agreementBuilder.build();
    }

    public Date getActivatedDate() {
        return this.activatedDate;
    }

    public NotificationAgreement getAgreement() {
        return this.agreement;
    }

    public String getCountry() {
        return this.country;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getPushType() {
        return this.pushType;
    }

    public String getTimezoneId() {
        return this.timezoneId;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * The agreement is converted through JsonConverter, and a null activatedDate removes its key
     * from the output instead of printing null.
     */
    public String toString() {
        try {
            return new JSONObject().put("pushType", this.pushType)
                    .put("token", this.token)
                    .put("userId", this.userId)
                    .put("country", this.country)
                    .put("language", this.language)
                    .put("timeZone", this.timezoneId)
                    .put("agreement", JsonConverter.toJson(this.agreement))
                    .put("activatedDateTime", this.activatedDate).toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

}

/*
 * Holds three immutable consent flags: notifications, advertisements and night advertisements. A
 * Builder requires the notification flag up front and starts both advertisement flags at false
 * until their setters are called. allAllowed sets only the notification flag to true; both
 * advertisement flags keep their false defaults.
 */
package push;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAgreement {
    private final boolean advertisementAllowed;
    private final boolean nightAdvertisementAllowed;
    private final boolean notificationAllowed;

    public static NotificationAgreement allAllowed() {
        return new Builder(true).build();
    }

    public static Builder builder(boolean notificationAllowed) {
        return new Builder(notificationAllowed);
    }

    public boolean isAdvertisementAllowed() {
        return this.advertisementAllowed;
    }

    public boolean isNightAdvertisementAllowed() {
        return this.nightAdvertisementAllowed;
    }

    public boolean isNotificationAllowed() {
        return this.notificationAllowed;
    }

    /**
     * Pretty-prints the flags as JSON with two-space indentation; the catch exists only because
     * JSONObject.put declares the checked JSONException, and on that path it falls back to
     * Object's identity string.
     */
    public String toString() {
        try {
            return new JSONObject()
                    .put("allowNotifications", this.notificationAllowed)
                    .put("allowAdvertisements", this.advertisementAllowed)
                    .put("allowNightAdvertisements", this.nightAdvertisementAllowed)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * Copies the builder's booleans, so later setter calls on the same Builder do not change an
     * agreement already built.
     */
    private NotificationAgreement(Builder builder) {
        this.notificationAllowed = builder.notificationAllowed;
        this.advertisementAllowed = builder.advertisementAllowed;
        this.nightAdvertisementAllowed = builder.nightAdvertisementAllowed;
    }

    public static class Builder {
        private boolean advertisementAllowed;
        private boolean nightAdvertisementAllowed;
        private boolean notificationAllowed;

        /**
         * Advertisement consent is opt-in here: a caller who only supplies the notification flag
         * gets both ad flags false.
         */
        public Builder(boolean isNotificationAgreement) {
            this.notificationAllowed = isNotificationAgreement;
            this.advertisementAllowed = false;
            this.nightAdvertisementAllowed = false;
        }

        public NotificationAgreement build() {
            return new NotificationAgreement(this);
        }

        /**
         * Returns this so setters chain before build(); one Builder may build several agreements,
         * each a snapshot of the flags at that moment.
         */
        public Builder setAdvertisementAllowed(boolean advertisementAllowed) {
            this.advertisementAllowed = advertisementAllowed;
            return this;
        }

        public Builder setNightAdvertisementAllowed(boolean nightAdvertisementAllowed) {
            this.nightAdvertisementAllowed = nightAdvertisementAllowed;
            return this;
        }
    }
}

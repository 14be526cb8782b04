/*
 * Immutable set of display options for push notifications, created through a builder whose field
 * defaults are the default options. toBuilder and buildUpon copy an instance back into a builder
 * to make a changed copy. toJson and fromJson turn the options to and from JSON for storage, and
 * fromJson uses the builder's defaults for any key that is missing.
 */
package notification;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How push notifications are shown: in the foreground too or not, with a badge, their priority,
 * small icon (a drawable id, 0 for the app icon) and sound (a raw resource, whose id is the URI's
 * path; null for the default sound).
 */
public class NotificationOptions {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final int smallIcon;
    private final Uri sound;

    private NotificationOptions(Builder builder) {
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.sound = builder.sound;
    }

    /**
     * No notification in the foreground, badges on, high priority, the app icon, default sound.
     */
    public static NotificationOptions newDefaultOptions() {
        return new Builder().build();
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public int getPriority() {
        return priority;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Uri getSound() {
        return sound;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public Builder buildUpon() {
        return toBuilder();
    }

    JSONObject toJson() throws JSONException {
        // The sound is stored as its URI string and left out when null, because putOpt skips null
        // values; the other four keys are always written.
        return new JSONObject()
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled)
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .putOpt("sound", sound != null ? sound.toString() : null);
    }

    static NotificationOptions fromJson(JSONObject json) {
        // Each missing key gets the builder's default, so an empty JSON object gives the same
        // options as newDefaultOptions.
        Builder builder = new Builder()
                .enableForeground(json.optBoolean("foregroundEnabled", false))
                .enableBadge(json.optBoolean("badgeEnabled", true))
                .setPriority(json.optInt("priority", Notification.PRIORITY_HIGH))
                .setSmallIcon(json.optInt("smallIcon", 0));
        String sound = json.optString("sound", null);
        // Set on the field directly because the public setSound takes a raw resource id, not a
        // URI.
        builder.sound = sound != null ? Uri.parse(sound) : null;
        return builder.build();
    }

    public static class Builder {
        /**
         * These defaults match the fallbacks in fromJson, so change both together.
         */
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;
        private int priority = Notification.PRIORITY_HIGH;
        private int smallIcon = 0;
        private Uri sound = null;

        /**
         * Package-private, so outside code reaches a builder only through toBuilder or buildUpon
         * of existing options, for example newDefaultOptions().toBuilder().
         */
        Builder() {
        }

        Builder(NotificationOptions options) {
            this.foregroundEnabled = options.foregroundEnabled;
            this.badgeEnabled = options.badgeEnabled;
            this.priority = options.priority;
            this.smallIcon = options.smallIcon;
            this.sound = options.sound;
        }

        public Builder enableForeground(boolean enabled) {
            this.foregroundEnabled = enabled;
            return this;
        }

        public Builder enableBadge(boolean enabled) {
            this.badgeEnabled = enabled;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setSound(Context context, int rawResourceId) {
            this.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResourceId);
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}

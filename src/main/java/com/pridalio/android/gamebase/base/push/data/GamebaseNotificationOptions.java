/*
 * Immutable notification display options, made either by a builder or from JSON. The options are
 * foreground display, badge, priority, small icon name and sound file name. newBuilder(source)
 * copies an existing instance into a fresh builder, so one or two values can be changed and a new
 * instance built while the source stays as it was.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class GamebaseNotificationOptions extends ValueObject {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final String smallIconName;
    private final String soundFileName;

    /**
     * Returns null both for null input and when ValueObject.fromJson throws, so a caller gets the
     * same result for missing and malformed JSON; nothing is logged.
     */
    public static GamebaseNotificationOptions from(String json) {
        if (json == null) {
            return null;
        }

        try {
            return ValueObject.fromJson(json, GamebaseNotificationOptions.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getPriority() {
        return priority;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    private GamebaseNotificationOptions(Builder builder) {
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
        this.priority = builder.priority;
        this.smallIconName = builder.smallIconName;
        this.soundFileName = builder.soundFileName;
    }

    /**
     * source must be non-null, since its fields are read directly. Example:
     * newBuilder(opts).setPriority(2).build() keeps the other four values of opts.
     */
    public static Builder newBuilder(GamebaseNotificationOptions source) {
        return new Builder()
                .enableForeground(source.foregroundEnabled)
                .enableBadge(source.badgeEnabled)
                .setPriority(source.priority)
                .setSmallIconName(source.smallIconName)
                .setSoundFileName(source.soundFileName);
    }

    /**
     * Defaults are foreground off, badge on, priority 1, and no icon or sound name, so
     * newBuilder().build() yields exactly these.
     */
    public static class Builder {
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;
        private int priority = 1;

        private String smallIconName = null;
        private String soundFileName = null;

        private Builder() {
        }

        public Builder enableForeground(boolean foregroundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            return this;
        }

        public Builder enableBadge(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIconName(String smallIconName) {
            this.smallIconName = smallIconName;
            return this;
        }

        public Builder setSoundFileName(String soundFileName) {
            this.soundFileName = soundFileName;
            return this;
        }

        public GamebaseNotificationOptions build() {
            return new GamebaseNotificationOptions(this);
        }
    }
}

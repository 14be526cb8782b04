/*
 * Holds the game's initialization settings as an immutable object that can only be made through
 * its Builder. newBuilder takes the three required values, and the builder starts every other
 * field at a default. Its setters change those fields and return the builder for chaining, and
 * build copies the current state into a new configuration. The three popup switches are not kept
 * as separate fields but are folded into one UIPopupConfiguration when the configuration is
 * constructed.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/** What the game hands to initialize: its app id and version, store, zone, language, popups and push type. */
public class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String storeCode;
    private final String zoneType;
    private final String gameEngine;
    private final String serverApiVersion;
    private final String displayLanguageCode;
    private final String serverUrl;
    private final String pushType;
    private final UIPopupConfiguration uiPopupConfiguration;

    /**
     * Each builder value is copied once, and the configuration has no setters, so later builder
     * changes leave already-built configurations as they are.
     */
    private GamebaseConfiguration(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        storeCode = builder.storeCode;
        zoneType = builder.zoneType;
        gameEngine = builder.gameEngine;
        serverApiVersion = builder.serverApiVersion;
        displayLanguageCode = builder.displayLanguageCode;
        serverUrl = builder.serverUrl;
        pushType = builder.pushType;
        // For example, a builder on which no popup setter was called gives
        // UIPopupConfiguration(false, true, true), because only enablePopup starts out false.
        uiPopupConfiguration = new UIPopupConfiguration(builder.enablePopup, builder.enableLaunchingStatusPopup, builder.enableBanPopup);
    }

    /**
     * The three values are fixed in the builder and are not checked for null here.
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() { return appId; }
    public String getAppVersion() { return appVersion; }
    public String getStoreCode() { return storeCode; }
    public String getZoneType() { return zoneType; }
    public String getGameEngine() { return gameEngine; }
    public String getServerApiVersion() { return serverApiVersion; }
    public String getDisplayLanguageCode() { return displayLanguageCode; }
    public String getServerUrl() { return serverUrl; }
    public String getPushType() { return pushType; }
    public UIPopupConfiguration getUIPopupConfiguration() { return uiPopupConfiguration; }

    public static class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * These defaults apply when the matching setter is never called; serverUrl has no default
         * and stays null.
         */
        private String zoneType = "real";
        private String gameEngine = "NATIVE";
        private String serverApiVersion = "v1.3";
        /**
         * setDisplayLanguageCode stores null as this same default, so getDisplayLanguageCode never
         * returns null.
         */
        private String displayLanguageCode = "";
        private String serverUrl;
        private String pushType = "FCM";
        /**
         * enablePopup defaults to false, while the launching-status and ban popup switches default
         * to true.
         */
        private boolean enablePopup;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        /**
         * The setters other than setDisplayLanguageCode store null as given.
         */
        public Builder setZoneType(String zoneType) { this.zoneType = zoneType; return this; }
        public Builder setGameEngine(String gameEngine) { this.gameEngine = gameEngine; return this; }
        public Builder setServerApiVersion(String serverApiVersion) { this.serverApiVersion = serverApiVersion; return this; }
        public Builder setDisplayLanguageCode(String displayLanguageCode) { this.displayLanguageCode = displayLanguageCode == null ? "" : displayLanguageCode; return this; }
        /** Points the SDK at one server instead of the zone's list (a stand-in server in runs and tests). */
        public Builder setServerUrl(String serverUrl) { this.serverUrl = serverUrl; return this; }
        public Builder setPushType(String pushType) { this.pushType = pushType; return this; }
        public Builder enablePopup(boolean enable) { this.enablePopup = enable; return this; }
        public Builder enableLaunchingStatusPopup(boolean enable) { this.enableLaunchingStatusPopup = enable; return this; }
        public Builder enableBanPopup(boolean enable) { this.enableBanPopup = enable; return this; }

        /**
         * Each call builds a new configuration from the builder's current values, so one builder
         * can build several.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}

/*
 * Holds a user's push settings and parses them from JSON in two formats. The settings are push on
 * or off, daytime and night ad consent, display language, and whether to ask for notification
 * permission. A JSON with "agreePush" is mapped through a builder that starts with push on and
 * both consents off, then turns consents on by the text value. A JSON with "pushEnabled" is handed
 * whole to ValueObject.fromJson instead. The builder, the deprecated constructors and
 * from(GamebaseDataContainer) are other ways to get an instance.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONObject;

public class PushConfiguration extends ValueObject {

    /**
     * Key of the terms-style format, whose text value picks which ad consents are on; it is
     * checked before MANDATORY_PUSH_KEY, so a JSON holding both keys takes the terms path.
     */
    private static final String TERMS_PUSH_KEY = "agreePush";
    private static final String MANDATORY_PUSH_KEY = "pushEnabled";

    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;

    public String displayLanguageCode = null;
    /**
     * Defaults to true here and in Builder, so a configuration that never sets it asks for
     * permission; the agreePush path never changes it.
     */
    public boolean requestNotificationPermission = true;

    /**
     * Returns null when json is null, can't be parsed, has neither key, or when reading the chosen
     * format throws; errors are printed and logged as warnings, never thrown.
     */
    public static PushConfiguration from(String json) {
        if (json == null) {
            return null;
        }

        JSONObject rootJSON = null;
        try {
            rootJSON = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PushConfiguration", "PushConfiguration.from(" + json + ")\n : " + e.getMessage());
            return null;
        }

        if (rootJSON.has(TERMS_PUSH_KEY)) {
            // Push is forced on and both consents start off; only the agreePush text below can
            // turn consents on.
            PushConfiguration.Builder configBuilder = newBuilder(true, false, false);

            String agreePush = null;
            try {
                agreePush = rootJSON.getString(TERMS_PUSH_KEY);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("PushConfiguration", "PushConfiguration.from(" + json + ")\n : " + e.getMessage());
                return null;
            }

            // Matching ignores case: "day" sets only adAgreement, "Night" only adAgreementNight,
            // "ALL" both; any other text, e.g. "NONE", leaves both false but still returns a
            // configuration with push on.
            if (agreePush.equalsIgnoreCase("DAY")) {
                configBuilder.enableAdAgreement(true);
            } else if (agreePush.equalsIgnoreCase("NIGHT")) {
                configBuilder.enableAdAgreementNight(true);
            } else if (agreePush.equalsIgnoreCase("ALL")) {
                configBuilder
                        .enableAdAgreement(true)
                        .enableAdAgreementNight(true);
            }

            return configBuilder.build();
        } else if (rootJSON.has(MANDATORY_PUSH_KEY)) {
            PushConfiguration pushConfiguration = null;
            try {
                // Reached only when agreePush is absent; the whole json string, not just the
                // pushEnabled value, is passed on.
                pushConfiguration = ValueObject.fromJson(json, PushConfiguration.class);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("PushConfiguration", "PushConfiguration.from(" + json + ")\n : " + e.getMessage());
                return null;
            }

            return pushConfiguration;
        }

        return null;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Shared body of the deprecated constructors; requestNotificationPermission stays at its field
     * default of true.
     */
    @Deprecated
    void initialize(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }

    private PushConfiguration() {
    }

    /**
     * Copies all five builder values, so later changes to the builder do not affect this instance.
     */
    private PushConfiguration(PushConfiguration.Builder builder) {
        this.pushEnabled = builder.pushEnabled;
        this.adAgreement = builder.adAgreement;
        this.adAgreementNight = builder.adAgreementNight;
        this.displayLanguageCode = builder.displayLanguageCode;
        this.requestNotificationPermission = builder.requestNotificationPermission;
    }

    @Deprecated
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        initialize(pushEnabled, adAgreement, adAgreementNight, null);
    }

    @Deprecated
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        initialize(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
    }

    /**
     * Example: newBuilder(true, false, true).build() gives push on, only night ad consent, no
     * language code and the permission request on.
     */
    public static Builder newBuilder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        return new PushConfiguration.Builder(pushEnabled, adAgreement, adAgreementNight);
    }

    /**
     * A null container yields null; otherwise its data string goes through from(String) under the
     * same rules.
     */
    public static PushConfiguration from(GamebaseDataContainer data) {
        return data == null ? null : from(data.getData());
    }

    /**
     * Mutable, chainable setters; each build() makes a new PushConfiguration from the current
     * values, so one builder can produce several instances.
     */
    public static class Builder {

        private boolean pushEnabled;
        private boolean adAgreement;
        private boolean adAgreementNight;

        /**
         * Stays null unless set, and build() passes it on as is.
         */
        private String displayLanguageCode = null;
        private boolean requestNotificationPermission = true;

        private Builder() {
        }

        private Builder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
            this.pushEnabled = pushEnabled;
            this.adAgreement = adAgreement;
            this.adAgreementNight = adAgreementNight;
        }

        public Builder enablePush(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
            return this;
        }

        public Builder enableAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public Builder enableAdAgreementNight(boolean adAgreementNight) {
            this.adAgreementNight = adAgreementNight;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }
        
        public Builder enableRequestNotificationPermission(boolean requestNotificationPermission) {
            this.requestNotificationPermission = requestNotificationPermission;
            return this;
        }

        public PushConfiguration build() {
            return new PushConfiguration(this);
        }
    }
}

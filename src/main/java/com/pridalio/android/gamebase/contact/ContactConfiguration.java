/*
 * Holds options for a contact request: a user name, an extra URL and two string maps. It is built
 * through Builder and read through getters. Builder creates its maps once, merges each setter's
 * map into them, and build passes the builder's fields straight to the new object.
 */
package com.pridalio.android.gamebase.contact;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

public class ContactConfiguration extends ValueObject {
    public static Builder newBuilder() {
        return new Builder();
    }

    private final String mAdditionalURL;
    private final Map<String, String> mAdditionalParameters;
    private final Map<String, String> mExtraData;
    private final String mUserName;

    public Map<String, String> getAdditionalParameters() {
        return mAdditionalParameters;
    }

    public String getAdditionalURL() {
        return mAdditionalURL;
    }

    public Map<String, String> getExtraData() {
        return mExtraData;
    }

    public String getUserName() {
        return mUserName;
    }

    private ContactConfiguration(Builder builder) {
        mUserName = builder.mUserName;
        mExtraData = builder.mExtraData;
        mAdditionalURL = builder.mAdditionalURL;
        // The maps are the builder's own instances, not copies, so entries the same builder adds
        // after build also appear in configurations already built.
        mAdditionalParameters = builder.mAdditionalParameters;
    }

    public static class Builder {
        private String mUserName;
        private final Map<String, String> mExtraData;
        private String mAdditionalURL;
        private final Map<String, String> mAdditionalParameters;

        private Builder() {
            mUserName = null;
            mExtraData = new HashMap<>();
            mAdditionalURL = null;
            mAdditionalParameters = new HashMap<>();
        }

        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }

        /**
         * Merges rather than replaces: keys from several calls accumulate, a repeated key takes
         * the later value, and null leaves the map unchanged.
         */
        public Builder setAdditionalParameters(Map<String, String> additionalParameters) {
            if (additionalParameters != null) {
                mAdditionalParameters.putAll(additionalParameters);
            }

            return this;
        }

        public Builder setAdditionalURL(String additionalURL) {
            mAdditionalURL = additionalURL;
            return this;
        }

        public Builder setExtraData(Map<String, String> extraData) {
            if (extraData != null) {
                mExtraData.putAll(extraData);
            }

            return this;
        }

        /**
         * Unlike the map setters, a null here clears any earlier value.
         */
        public Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }
    }
}

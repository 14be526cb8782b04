package push;

import android.content.Context;
import android.text.TextUtils;

import common.ConfigDefaults;
import config.AppConfigReader;
import core.ServiceZone;

/**
 * Immutable settings; logLevel holds a ServiceZone, which PushManager stores as the service zone.
 */
public class PushConfig {
    private final String appKey;
    private final String appSecret;
    private final Context context;
    private final ServiceZone logLevel;
    private final String senderId;

    public static Builder builder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    public String getAppKey() {
        return this.appKey;
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public ServiceZone getLogLevel() {
        return this.logLevel;
    }

    private PushConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.logLevel = builder.logLevel;
        this.appSecret = builder.appSecret;
        this.senderId = builder.senderId;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private Context context;
        private ServiceZone logLevel;
        private String senderId;

        public Builder(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
            // Starts at DEFAULT; setLogLevel(null) can still leave it null, which
            // PushManager.initialize rejects.
            this.logLevel = ServiceZone.DEFAULT;
        }

        /**
         * Fills empty values: the app secret comes from the app config, then the defaults; the
         * sender id comes straight from the defaults. An empty appKey is not replaced.
         */
        public PushConfig build() {
            if (TextUtils.isEmpty(this.appSecret)) {
                this.appSecret = AppConfigReader.readAppSecret(this.context);
                if (TextUtils.isEmpty(this.appSecret)) {
                    this.appSecret = ConfigDefaults.getAppSecret();
                }
            }
            if (TextUtils.isEmpty(this.senderId)) {
                this.senderId = ConfigDefaults.getSenderId();
            }

            return new PushConfig(this);
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setLogLevel(ServiceZone logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}

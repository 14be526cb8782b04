package push;

import android.content.Context;
import android.text.TextUtils;

import common.ConfigDefaults;
import config.AppConfigReader;
import core.ServiceZone;

/**
 * Immutable settings: the app key, the service zone, and the country and language sent with a token.
 */
public class PushConfig {
    private final String appKey;
    private final String country;
    private final Context context;
    private final ServiceZone serviceZone;
    private final String language;

    public static Builder builder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    public String getAppKey() {
        return this.appKey;
    }

    public Context getContext() {
        return this.context;
    }

    public String getCountry() {
        return this.country;
    }

    public String getLanguage() {
        return this.language;
    }

    public ServiceZone getServiceZone() {
        return this.serviceZone;
    }

    private PushConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
    }

    public static class Builder {
        private String appKey;
        private String country;
        private Context context;
        private ServiceZone serviceZone;
        private String language;

        public Builder(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
            // Starts at DEFAULT; setServiceZone(null) can still leave it null, which
            // PushManager.initialize rejects.
            this.serviceZone = ServiceZone.DEFAULT;
        }

        /**
         * Fills empty values: the country comes from the device (its SIM or network), then the
         * defaults; the language comes straight from the defaults. An empty appKey is not replaced.
         */
        public PushConfig build() {
            if (TextUtils.isEmpty(this.country)) {
                this.country = AppConfigReader.readCountry(this.context);
                if (TextUtils.isEmpty(this.country)) {
                    this.country = ConfigDefaults.getCountry();
                }
            }
            if (TextUtils.isEmpty(this.language)) {
                this.language = ConfigDefaults.getLanguage();
            }

            return new PushConfig(this);
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}

package common;

import java.util.Locale;

/**
 * Fallback values of PushConfig: the field named app secret carries the country code and the
 * sender id carries the language code (TokenRegistrar sends them as country and language).
 */
public final class ConfigDefaults {
    private ConfigDefaults() {
    }

    /**
     * Follows the default locale at each call, e.g. "KR"; may be empty.
     */
    public static String getAppSecret() {
        return Locale.getDefault().getCountry();
    }

    /**
     * For example "ko"; may be empty.
     */
    public static String getSenderId() {
        return Locale.getDefault().getLanguage();
    }
}

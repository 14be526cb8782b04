package util;

import java.util.Locale;

/**
 * Country and language of the device's default locale.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * An empty string when the default locale has no country.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}

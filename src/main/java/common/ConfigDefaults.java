/*
 * Takes both codes from the JVM's default Locale at each call, so a locale change shows up at the
 * next call.
 */
package common;

import java.util.Locale;

/**
 * Fallback values of PushConfig: the country and language codes that TokenRegistrar sends.
 */
public final class ConfigDefaults {
    private ConfigDefaults() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

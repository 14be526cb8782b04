package app.validation;

import app.util.Utility;

public final class ZoneUtil {

    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    /**
     * Comparisons ignore case. A null zone throws NullPointerException because it is the receiver.
     */
    public static boolean isAlpha(String str) {
        return str.equalsIgnoreCase(ALPHA);
    }

    public static boolean isBeta(String str) {
        return str.equalsIgnoreCase(BETA);
    }
    
    public static boolean isReal(String str) {
        return str.equalsIgnoreCase(REAL);
    }

    /**
     * Sandbox apps (launching app type SANDBOX) run in the real zone; only there does a purchase go
     * to the sandbox purchase server.
     */
    public static boolean isSandboxZone(String str) {
        return isReal(str);
    }

    public static boolean isCurrentClassName(String className) {
        return Utility.hasStringField(ZoneUtil.class.getName(), className);
    }
}

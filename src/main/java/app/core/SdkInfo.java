package app.core;

import android.content.Context;
import android.content.Intent;

import core.LocalBroadcaster;

/**
 * The client libraries' process-wide state: their version, sent with every log as SdkVersion,
 * the user id (a change is announced with the local broadcast "com.cynovio.core.USER_ID_CHANGED", on which
 * the push library re-registers its token), and the application context, kept by {@link #initialize} (the core "initialize" call) so that
 * libraries initialized without a context, such as the global logger, can reach it.
 */
public final class SdkInfo {
    private static final String VERSION = "2.65.0";

    private static volatile Context applicationContext;
    private static volatile String userId;
    private static volatile boolean debugMode;
    private static volatile java.util.List<String> optionalPolicies = java.util.Collections.emptyList();

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The same version under the name the core SDK's start logs it by. */
    public static String getSdkVersion() {
        return VERSION;
    }

    public static synchronized void initialize(Context context) {
        // The application context is kept rather than an activity, so no activity is held past its
        // screen; if it is null, the given context is kept.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The app's user id, sent with every log as UserID; null or empty clears it.
     */
    public static void setUserId(String id) {
        // Empty counts as cleared, so logs never carry an empty UserID.
        userId = id == null || id.isEmpty() ? null : id;
        // Before initialize nothing is broadcast, so a user id set that early does not make the
        // push library re-register. The broadcast goes out even when the id is unchanged.
        Context context = applicationContext;
        if (context != null) {
            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("com.cynovio.core.USER_ID_CHANGED"));
        }
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** The optional policies (indicators) the app takes part in, as the launching or the engine sets them. */
    public static void setOptionalPolicies(java.util.List<String> policies) {
        // A copy, so later changes to the caller's list are not seen; null becomes an empty list,
        // so the getter never returns null.
        optionalPolicies = policies == null ? java.util.Collections.<String>emptyList() : new java.util.ArrayList<>(policies);
    }

    public static java.util.List<String> getOptionalPolicies() {
        return optionalPolicies;
    }
}

/*
 * Tells whether the running app is an instant app, caching the answer per application context. The
 * static method is synchronized, so the cached context and result are read and updated as one
 * step; the check reruns only when a different application context arrives.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppChecker {

    private static Context lastContext;

    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp2(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (lastContext == null || cachedInstantApp == null || lastContext != applicationContext) {
            cachedInstantApp = null;
            if (PlatformVersion.isAtLeastO()) {
                // From Android O the package manager answers directly.
                cachedInstantApp = ((Boolean) applicationContext.getPackageManager().isInstantApp());
            } else {
                // Older platforms: an instant app runs with the instant apps runtime on its class path
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    cachedInstantApp = Boolean.FALSE;
                }
            }
            lastContext = applicationContext;
        }
        return cachedInstantApp;
    }

}

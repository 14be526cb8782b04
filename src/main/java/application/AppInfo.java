/*
 * Looks up the app's own package by name and returns its versionName, or null when the package
 * lookup fails.
 */
package application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's own version, sent with logs as projectVersion.
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

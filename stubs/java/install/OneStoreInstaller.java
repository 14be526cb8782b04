package install;

import android.app.Activity;

/**
 * Stand-in for the ONE store module's installer of the ONE store app (the ONE store IAP module is
 * not part of this build). It installs nothing and answers that it cannot.
 */
public final class OneStoreInstaller {
    private OneStoreInstaller() {
    }

    public static void requestInstall(Activity activity, InstallListener listener) {
        listener.onInstallResult(new InstallResult(false, "The ONE store installer is not included in this build."));
    }
}

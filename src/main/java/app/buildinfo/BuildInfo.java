/*
 * Compile-time constants for the build: version name, build type, debug flag and a purchase
 * package name.
 */
package app.buildinfo;

public final class BuildInfo {
    public static final String VERSION_NAME = "2.65.0";
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_DEBUG = false;

    public static final String PURCHASE_PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";
}

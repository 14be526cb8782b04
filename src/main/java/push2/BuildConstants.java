/*
 * Holds compile-time build constants: debug mode off, a package name, the build type and a version
 * name.
 */
package push2;

public final class BuildConstants {

    public static final boolean DEBUG_MODE = false;

    public static final String PUSH_PACKAGE = "com.pridalio.android.gamebase.push";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.65.0";
}

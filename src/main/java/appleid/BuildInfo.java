/*
 * Fixed build constants for this library: a release build with debugging off, plus its version
 * name and package.
 */
package appleid;

public final class BuildInfo {
	public static final boolean DEBUG = false;

	public static final String BUILD_TYPE = "release";

	public static final String VERSION_NAME = "2.65.0";

	public static final String LIBRARY_PACKAGE = "com.pridalio.android.gamebase.auth.appleid";
}

/*
 * Compares this version string with minimumVersion through Version's ordering and is true when it
 * is equal or higher.
 */
package app.util

import com.pridalio.android.gamebase.base.util.Version

fun String.isVersionAtLeast(minimumVersion: String) =
    Version(this) >= Version(minimumVersion)

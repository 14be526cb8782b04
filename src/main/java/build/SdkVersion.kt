/*
 * Holds the SDK version string as a compile-time constant.
 */
package build

object SdkVersion {
    const val version = "2.65.0"
}

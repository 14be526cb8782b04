/*
 * Holds the adapter version as a compile-time constant.
 */
package appleid

object AdapterVersion {
    const val VERSION = "2.65.0"
}

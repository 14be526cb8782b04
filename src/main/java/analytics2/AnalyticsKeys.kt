/*
 * Shared query key under which requests attach user metadata maps.
 */
package analytics2

object AnalyticsKeys {
    const val userMetaDataKey = "userMetaData"
}

/*
 * Shared base for requests sent under the setUserMeta API id.
 */
package analytics2

open class SetUserMetaRequest(baseInfo: AnalyticsRequestBaseInfo) : PresenceRequest("setUserMeta", baseInfo) {
    companion object
}

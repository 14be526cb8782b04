/*
 * Identifiers copied into each presence request; the constructor values are required.
 */
package analytics2

data class AnalyticsRequestBaseInfo(
    val appId: String,
    val clientVersion: String,
    val serverApiVersion: String
) {
    /**
     * Null optional fields are left out of the request.
     */
    var gameId: String? = null
    var userId: String? = null
    var idPCode: String? = null
    var thirdIdPCode: String? = null
}

/*
 * setUserMeta request that sends the game user's data, converted to a map, as metadata.
 */
package analytics2

import com.pridalio.android.gamebase.analytics.data.GameUserData

class UserMetaRequest(
    gameUserData: GameUserData,
    baseInfo: AnalyticsRequestBaseInfo
) : SetUserMetaRequest(baseInfo) {
    init {
        addQueryParam(AnalyticsKeys.userMetaDataKey, gameUserData.toMap())
    }
}

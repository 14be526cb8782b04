/*
 * setUserMeta request whose metadata map merges the game user's fields with level-up values.
 */
package analytics2

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

class LevelUpRequest(
    levelUpData: LevelUpData,
    gameUserData: GameUserData,
    baseInfo: AnalyticsRequestBaseInfo
) : SetUserMetaRequest(baseInfo) {
    init {
        val body = buildUserMeta(levelUpData, gameUserData)
        addQueryParam(AnalyticsKeys.userMetaDataKey, body)
    }

    private fun buildUserMeta(levelUpData: LevelUpData, gameUserData: GameUserData): Map<String, Any?> {
        // Casts toMap's result to a mutable map and writes into it, so userLevel and levelUpTime
        // overwrite any same-named keys from the user data.
        val body: MutableMap<String, Any?> = gameUserData.toMap() as MutableMap<String, Any?>
        body["userLevel"] = levelUpData.userLevel
        body["levelUpTime"] = levelUpData.levelUpTime
        return body
    }
}

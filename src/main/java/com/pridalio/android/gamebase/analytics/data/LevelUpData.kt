/*
 * Packs a level and the time it was reached into a map under the keys userLevel and levelUp.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger

class LevelUpData(userLevel: Int, levelUpTime: Long) : ValueObject() {

    var userLevel: Int = 0
    var levelUpTime: Long = 0

    init {
        this.userLevel = userLevel
        this.levelUpTime = levelUpTime

        // A negative time only logs a warning; the value is still kept and reported as given.
        if (this.levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    fun toMap(): Map<String, Any> {
        val map = mapOf<String, Any>(
                "userLevel" to userLevel,
                "levelUp" to levelUpTime)
        return map
    }

    companion object {
        private const val TAG = "LevelUpData"
    }
}

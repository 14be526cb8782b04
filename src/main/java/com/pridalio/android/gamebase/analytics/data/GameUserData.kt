/*
 * Holds a player's level plus optional channel, character and class ids, lets another instance
 * update it, and flattens it into a key-value map. mergeWith always takes the incoming level but
 * keeps each existing id when the incoming one is null or empty; toMap then leaves out any id that
 * is still null or empty.
 */
package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

class GameUserData
/**
 * `GameUserData` constructor
 *
 * @param userLevel a user's level
 */(userLevel: Int) : ValueObject() {

    @JvmField
    var userLevel: Int = 0

    @JvmField
    var channelId: String? = null
    @JvmField
    var characterId: String? = null
    @JvmField
    var classId: String? = null

    init {
        this.userLevel = userLevel
    }

    fun mergeWith(userData: GameUserData) {
        this.userLevel = userData.userLevel

        if (!userData.channelId.isNullOrEmpty()) {
            this.channelId = userData.channelId
        }
        if (!userData.characterId.isNullOrEmpty()) {
            this.characterId = userData.characterId
        }
        if (!userData.classId.isNullOrEmpty()) {
            this.classId = userData.classId
        }
    }

    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>("userLevel" to userLevel)
        if (!channelId.isNullOrEmpty()) {
            // The !! cannot fail on a single thread, because the check above excludes null.
            map["channelId"] = channelId!!
        }
        if (!characterId.isNullOrEmpty()) {
            map["characterId"] = characterId!!
        }
        if (!classId.isNullOrEmpty()) {
            map["classId"] = classId!!
        }
        return map
    }

}

/*
 * Holds the three strings passed to GamebaseToastPushable.initialize.
 */
package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseToastPushInitSettings(
    val appKey: String,
    val pushType: String,
    val zoneType: String
) : ValueObject()

/*
 * Reads the device and default language that a GamebaseException carries as JSON under its
 * "language" extra; fromException is the only way to get an instance, and any parse failure
 * returns null instead of throwing.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

internal class LanguageByLaunching private constructor() : ValueObject() {
    var deviceLanguage:String? = null
    var defaultLanguage: String? = null

    companion object {
        private const val ERROR_KEY = "language"

        fun fromException(exception: GamebaseException): LanguageByLaunching? {
            return try {
                fromJson(exception.getExtraString(ERROR_KEY), LanguageByLaunching::class.java)
            } catch (ignore: Exception) {
                null
            }
        }
    }
}

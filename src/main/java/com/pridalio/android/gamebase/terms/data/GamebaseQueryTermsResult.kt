/*
 * Holds one queried terms set: its sequence, version, country type and list of content details.
 * Its toString gives JSON text, and equality compares all four fields.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String,
    val termsCountryType: String,
    val contents: List<GamebaseTermsContentDetail>) : ValueObject () {

    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseQueryTermsResult) return false

        if (termsSeq != other.termsSeq) return false
        if (termsVersion != other.termsVersion) return false
        if (termsCountryType != other.termsCountryType) return false
        if (contents != other.contents) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash starts from termsSeq and folds in each later field with factor 31. With the
        // same version, country and contents, termsSeq 1 and 2 give hashes that differ by 31^3.
        var result = termsSeq
        result = 31 * result + termsVersion.hashCode()
        result = 31 * result + termsCountryType.hashCode()
        result = 31 * result + contents.hashCode()
        return result
    }

    companion object {
        @Keep
        @JvmStatic
        fun from(json: String?): GamebaseQueryTermsResult? {
            // Null or empty input and any parse exception all yield null, so callers cannot tell
            // bad JSON from no JSON.
            if (json.isNullOrEmpty()) {
                return null
            }

            return try {
                fromJson(json, GamebaseQueryTermsResult::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}

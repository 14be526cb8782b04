/*
 * Carries a terms update request: the terms sequence and version, plus each content item's
 * agreement state. It is created through a builder whose fields stay writable until build is
 * called.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseUpdateTermsConfiguration(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>) : ValueObject() {

    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseUpdateTermsConfiguration) return false

        if (termsSeq != other.termsSeq) return false
        if (termsVersion != other.termsVersion) return false
        if (contents != other.contents) return false

        return true
    }

    override fun hashCode(): Int {
        var result = termsSeq
        result = 31 * result + termsVersion.hashCode()
        result = 31 * result + contents.hashCode()
        return result
    }

    @Keep
    class Builder(var termsSeq: Int,  var termsVersion: String, var contents: List<GamebaseTermsContent>) {
        fun build(): GamebaseUpdateTermsConfiguration = GamebaseUpdateTermsConfiguration(termsSeq, termsVersion, contents)
    }

    companion object {
        @Keep
        @JvmStatic
        fun newBuilder(termsSeq: Int, termsVersion: String, contents: List<GamebaseTermsContent>): Builder
                = Builder(termsSeq, termsVersion, contents)
    }
}

/*
 * Carries one content item's agreement state for an update request. It is built from a queried
 * content detail by copying the detail's sequence and agreed flag.
 */
package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseTermsContent(
    val termsContentSeq: Int = -1,
    var agreed: Boolean) : ValueObject() {

    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseTermsContent) return false

        if (termsContentSeq != other.termsContentSeq) return false
        if (agreed != other.agreed) return false

        return true
    }

    override fun hashCode(): Int {
        var result = termsContentSeq
        result = 31 * result + (if (agreed) 1 else 0)
        return result
    }

    companion object {
        @Keep
        @JvmStatic
        fun from(detail: GamebaseTermsContentDetail?): GamebaseTermsContent? {
            if (detail == null) return null

            return GamebaseTermsContent(
                termsContentSeq = detail.termsContentSeq,
                agreed = detail.agreed
            )
        }
    }
}

/*
 * Describes one terms content item as returned by a query: its sequence, name, required and
 * push-agreement fields, agreed state, two depth positions and a detail page URL. Items are
 * compared field by field.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseTermsContentDetail(
    val termsContentSeq: Int = -1,
    val name: String?,
    val required: Boolean,
    val agreePush: String?,
    val agreed: Boolean,
    val node1DepthPosition: Int = -1,
    val node2DepthPosition: Int = -1,
    val detailPageUrl: String?) : ValueObject () {

    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamebaseTermsContentDetail) return false

        if (termsContentSeq != other.termsContentSeq) return false
        if (name != other.name) return false
        if (required != other.required) return false
        if (agreePush != other.agreePush) return false
        if (agreed != other.agreed) return false
        if (node1DepthPosition != other.node1DepthPosition) return false
        if (node2DepthPosition != other.node2DepthPosition) return false
        if (detailPageUrl != other.detailPageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = termsContentSeq
        // Each nullable string adds 0 when null, so hashing does not throw on missing fields.
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (if (required) 1 else 0)
        result = 31 * result + (agreePush?.hashCode() ?: 0)
        result = 31 * result + (if (agreed) 1 else 0)
        // Positions are mixed in as raw ints, so a -1 default adds -1 at its step.
        result = 31 * result + node1DepthPosition
        result = 31 * result + node2DepthPosition
        result = 31 * result + (detailPageUrl?.hashCode() ?: 0)
        return result
    }
}

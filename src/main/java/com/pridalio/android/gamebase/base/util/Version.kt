/*
 * Parses a version string into five segments and orders two versions left to right, stopping at
 * the first differing segment. Segments compare numerically when both parse as Int, a numeric side
 * outranks a textual one, and two textual sides compare as strings. Missing parts become "0", so
 * "1.0.0" ranks above "1.0.0-beta".
 */
package com.pridalio.android.gamebase.base.util

import java.util.LinkedList

/**
 * 버전을 객체화하고 두 버전의 수치를 좌측으로부터 비교하기 위한 도구.
 */
class Version(input: String = "0") {

    private val major: VersionSegment
    private val minor: VersionSegment
    private val patch: VersionSegment
    private val prerelease: VersionSegment
    private val build: VersionSegment

    init {
        // Every part is optional, so the pattern can match at index 0 of any input; for "1.2-rc"
        // the captures are "1", "2", "", "rc", "", giving patch "0". \w stops at dots and hyphens,
        // so a fourth dotted number is ignored.
        val regex = Regex("(\\d*)[.]?(\\d*)[.]?(\\d*)[-]?(\\w+)?[-]?(\\w+)?")
        val matched = regex.find(input)
        // drop(1) removes the whole-match group, leaving the five captures in order; unmatched
        // groups come back as empty strings.
        val segments: List<String>? = matched?.groupValues?.drop(1)
        major = VersionSegment(segments, 0)
        minor = VersionSegment(segments, 1)
        patch = VersionSegment(segments, 2)
        prerelease = VersionSegment(segments, 3)
        build = VersionSegment(segments, 4)
    }

    /**
     * 좌측으로부터 넓게 수치가 높을수록 더 강화된 버전이라는 가정하에 현재 버전과 입력 버전을 비교한다.
     *
     * @param other Comparison target.
     * @return negative value when current is poorer than the other, positive value when richer, 0 if revised equally.
     */
    operator fun compareTo(other: Version): Int {
        // Pairs are added in priority order because compareSegments returns at the first unequal
        // pair.
        val segmentPairs = LinkedList<Pair<VersionSegment, VersionSegment>>().apply {
            add(major to other.major)
            add(minor to other.minor)
            add(patch to other.patch)
            add(prerelease to other.prerelease)
            add(build to other.build)
        }
        return compareSegments(segmentPairs, 0)
    }

    /**
     * Returns -1, 1 or 0 rather than the raw segment difference; recursion depth is bounded by the
     * list size.
     */
    private fun compareSegments(list: List<Pair<VersionSegment, VersionSegment>>, index: Int): Int {
        val segment = list[index]
        val l = segment.first
        val r = segment.second
        if (l.compareTo(r) < 0) {
            return -1
        } else if (l.compareTo(r) > 0) {
            return 1
        }

        if (index + 1 >= list.size) {
            return 0
        }
        return compareSegments(list, index + 1)
    }

    override fun equals(other: Any?): Boolean {
        fun innerTypeCheck(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other !is Version) {
                return false
            }
            return true
        }

        if (!innerTypeCheck(other)) {
            return false
        }

        val version = other as Version
        return major == version.major && minor == version.minor && patch == version.patch && prerelease == version.prerelease && build == version.build
    }

    /**
     * Combines the same five segments that equals checks, so equal versions hash alike.
     */
    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        result = 31 * result + prerelease.hashCode()
        result = 31 * result + build.hashCode()
        return result
    }

    private class VersionSegment(input: String = "0") {

        val value: String = input

        /**
         * A null or empty list, an out-of-range index or an empty capture all default to "0",
         * keeping absent segments comparable as numbers.
         */
        constructor(input: Array<String>?, index: Int) : this(
            if (input.isNullOrEmpty() || index < 0 || index >= input.size || input [index].isEmpty()) "0"
            else input[index]
        )

        constructor(list: List<String>?, index: Int) : this(list?.toTypedArray(), index)

        fun compareTo(other: VersionSegment): Int {
            // toIntOrNull gives null for text and for numbers beyond Int range, so such values
            // take the textual branches below.
            val thisValue = value.toIntOrNull()
            val otherValue = other.value.toIntOrNull()

            return when {
                // Numeric comparison ranks "10" above "9", which plain string comparison would
                // reverse.
                thisValue != null && otherValue != null -> {
                    thisValue.compareTo(otherValue)
                }
                thisValue != null && otherValue == null -> {
                    // this value is richer
                    1
                }
                thisValue == null && otherValue != null -> {
                    // this value is poorer
                    -1
                }
                else -> {
                    value.compareTo(other.value)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            fun innerTypeCheck(other: Any?): Boolean {
                if (other == null) {
                    return false
                }
                if (other !is VersionSegment) {
                    return false
                }
                return true
            }

            if (!innerTypeCheck(other)) {
                return false
            }

            val version = other as VersionSegment
            return value == version.value
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }
    }
}

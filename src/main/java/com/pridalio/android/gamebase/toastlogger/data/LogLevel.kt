/*
 * Holds a log level's name and priority; equality and hashing use both fields, and toString
 * delegates to toJsonString.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 로그 레벨의 이름과 우선순위를 담는 클래스
 */
data class LogLevel(
    val name: String,
    val priority: Int,
) : ValueObject() {

    override fun toString(): String {
        return toJsonString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is LogLevel) {
            return false
        }

        if (name != other.name) {
            return false
        }

        return priority == other.priority
    }

    override fun hashCode(): Int {
        // For example, a name hashing to 10 with priority 3 gives 10*31+3 = 313.
        return name.hashCode() * 31 + priority
    }
}

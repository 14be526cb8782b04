/*
 * Pairs a SUCCESS or FAIL status with a localized string container and an optional exception, and
 * can be built only through the companion factories. Both constructors make sure container is
 * never null. The primary one puts an empty container in place of null, and the secondary one
 * parses a raw string or uses an empty container when the string is null.
 */
package com.pridalio.android.gamebase.language

import localization.LocalizedStringContainer

class LocalizedStringsResult private constructor (container: LocalizedStringContainer?, val status: Status, val exception : Exception? = null) {
    enum class Status {
        SUCCESS, FAIL
    }

    val container: LocalizedStringContainer = container ?: LocalizedStringContainer()

    private constructor(localizedStringsRaw : String?, status: Status, exception : Exception? = null)
            : this(localizedStringsRaw?.let { LocalizedStringContainer(it) } ?: LocalizedStringContainer(), status, exception)

    val isSuccess
        get() = status == Status.SUCCESS

    companion object {
        fun success(container: LocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.SUCCESS, null)
        }

        fun failure(container: LocalizedStringContainer?, exception : Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.FAIL, exception)
        }

        fun success(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS, null)
        }

        /**
         * Callers pass null as String? because a bare null would match both failure overloads.
         */
        fun failure(localizedStringsRaw: String?, exception : Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }
    }
}

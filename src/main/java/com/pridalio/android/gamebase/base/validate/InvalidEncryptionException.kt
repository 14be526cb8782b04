/*
 * Exception type for an invalid encryption state; its four constructors pass message and cause to
 * IllegalStateException.
 */
package com.pridalio.android.gamebase.base.validate

class InvalidEncryptionException : IllegalStateException {
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)
}

package app.validation

import com.pridalio.android.gamebase.base.GamebaseException

/** Kotlin forms of [ErrorCheck] on a callback's nullable exception. */
fun GamebaseException?.isSuccess(): Boolean = ErrorCheck.isSuccess(this)

fun GamebaseException?.isError(): Boolean = ErrorCheck.isError(this)

/**
 * The same test as isError; a null receiver is a success.
 */
fun GamebaseException?.isFailure(): Boolean = ErrorCheck.isError(this)

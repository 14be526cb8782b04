/*
 * Returns an exception's localized message, or "Unknown Exception" when the exception or its
 * message is null.
 */
package app.log

/**
 * Exception helpers used by logging.
 */
internal object ExceptionMessages {
    fun describe(exception: Exception?): String =
        if (exception == null) {
            "Unknown Exception"
        } else {
            exception.localizedMessage ?: "Unknown Exception"
        }
}

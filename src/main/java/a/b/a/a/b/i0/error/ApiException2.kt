/*
 * IOException that keeps an HTTP-style status, an error code and a message, and formats all three
 * into its message.
 */
package a.b.a.a.b.i0.error

import java.io.IOException

open class ApiException2(
    var statusCode: Int,
    var errorCode: Int,
    var errorMessage: String
) : IOException(
    String.format("statusCode=%d, errorCode=%d, errorMessage=%s", statusCode, errorCode, errorMessage)
)

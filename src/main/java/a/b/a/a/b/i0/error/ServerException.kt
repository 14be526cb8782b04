/*
 * ApiException2 subclass that passes all three server-reported fields straight through.
 */
package a.b.a.a.b.i0.error

class ServerException(statusCode: Int, errorCode: Int, errorMessage: String) : ApiException2(
    statusCode = statusCode,
    errorCode = errorCode,
    errorMessage = errorMessage
)

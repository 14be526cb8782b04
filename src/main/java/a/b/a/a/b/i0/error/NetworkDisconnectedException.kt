/*
 * ApiException2 for a lost connection, with a fixed status and an error code of zero.
 */
package a.b.a.a.b.i0.error

import app.board.api.ResultCode

class NetworkDisconnectedException(errorMessage: String) : ApiException2(
    statusCode = ResultCode.NETWORK_DISCONNECTED.code,
    errorCode = 0,
    errorMessage = errorMessage
)

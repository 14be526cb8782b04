/*
 * Gives names to status values, including 2001, which ApiCall treats as non-HTTP.
 */
package app.board.api

enum class ResultCode(val code: Int) {
    SUCCESS(200),
    SUCCESS_PRELOAD(2001),
    ERROR_SERVER(400),
    ERROR_NOT_AUTHORIZED(401),
    ERROR_SERVER_NOT_EXIST(404),
    NETWORK_DISCONNECTED(99999)
}

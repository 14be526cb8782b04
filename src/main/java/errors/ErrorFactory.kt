package errors

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import gamebase.websocket.ApiResponse

/**
 * Turns a gateway reply that failed into the client's GamebaseException (the server code mapped
 * to the client code for the API, the server error as its cause).
 */
object ErrorFactory {
    /**
     * create and createError give the same result as fromResponse. All three map through
     * ApiResponse.toGamebaseException.
     */
    @JvmStatic
    fun fromResponse(response: ApiResponse, domain: String, apiName: String): GamebaseException =
        response.toGamebaseException(domain, apiName)

    @JvmStatic
    fun create(response: ApiResponse, domain: String, apiName: String): GamebaseException =
        fromResponse(response, domain, apiName)

    @JvmStatic
    fun createError(response: ApiResponse, domain: String, apiName: String): GamebaseException =
        fromResponse(response, domain, apiName)

    /** Neither a response nor an error came back. */
    @JvmStatic
    fun newNullResponseError(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.errors.ErrorFactory", 3999, "response null")
}

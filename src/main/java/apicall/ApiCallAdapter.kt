/*
 * Retrofit call adapter that wraps each Call in an ApiCall, passing along the flags and timeout
 * config chosen by the factory.
 */
package apicall

import app.board.api.ApiCall
import config.TimeoutConfig
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ApiCallAdapter<T : Any>(
    @JvmField val responseType: Type,
    @JvmField val isResult: Boolean,
    @JvmField val isUnwrapped: Boolean,
    @JvmField val apiOptions: TimeoutConfig
) : CallAdapter<T, ApiCall<T>> {
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<T>): ApiCall<T> {
        // ApiCall takes the unwrap flag before the Result flag, the reverse of this constructor's
        // order.
        return ApiCall(call, isUnwrapped, isResult, apiOptions)
    }
}

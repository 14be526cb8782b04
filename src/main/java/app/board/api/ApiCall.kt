/*
 * Runs a Retrofit call asynchronously and turns its outcome into calls on an
 * ApiCallback.CallbackDispatcher. Both enqueue methods first check connectivity, then call
 * preExecute, then enqueue the call. The response goes through handleResponse, and a transport
 * failure goes through handleFailure. Every path calls postExecute, with true only for a 2xx
 * status. The two entry points differ in how they check connectivity and in whether errors go to a
 * lambda or to an ErrorCallback wrapped by ExceptionHandlerReference.
 */
package app.board.api

import android.content.Context
import api2.ApiCallback
import a.b.a.a.b.i0.error.ApiException2
import a.b.a.a.b.i0.error.NetworkDisconnectedException
import a.b.a.a.b.i0.error.ServerException
import app.error.ErrorCallback
import app.json.GsonProvider
import app.log2.Logger2
import app.util2.NetworkUtility
import com.navercorp.nng.android.sdk.api.entity.error.ErrorResponse
import game.sdk.core.base.impl.session.SdkState as NNG
import java.io.IOException
import java.util.concurrent.Executors
import config.TimeoutConfig
import res.ResourceIds
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a Retrofit [Call] and forwards its result to an [ApiCallback].
 */
class ApiCall<T : Any> @JvmOverloads constructor(
    val originalCall: Call<T>,
    useFallback: Boolean = false,
    isPreloadRequest: Boolean = false,
    apiOptions: TimeoutConfig = TimeoutConfig.DEFAULT
) {

    /**
     * LOG is shared by every ApiCall instance, whatever its type parameter.
     */
    companion object {
        val LOG = Logger2.factory.create("ApiCall")
        init {
            val executor = Executors.newScheduledThreadPool(3)
        }

        fun handleFailure(
            apiCall: ApiCall<*>,
            throwable: Throwable,
            errorReceiver: ApiCallback.CallbackDispatcher<*>
        ) {
            // An IOException becomes NetworkDisconnectedException, and anything else becomes an
            // ApiException2 with status and code 0. Both take their message from
            // buildErrorMessage, and postExecute(false) is called after the error is dispatched.
            val exception = if (throwable is IOException) {
                NetworkDisconnectedException(apiCall.buildErrorMessage(throwable))
            } else {
                ApiException2(0, 0, apiCall.buildErrorMessage(throwable))
            }
            errorReceiver.dispatchOnError(exception)
            errorReceiver.postExecute(false)
        }
    }

    /**
     * Reads the private rawCall field and then its originalRequest to describe the failed request.
     * If a field is missing, rawCall is null (the !! throws inside the try) or reflection fails,
     * it falls back to the cause's message or the fixed default text.
     */
    fun buildErrorMessage(cause: Throwable?): String {
        val defaultMessage = cause?.message ?: "default Api exception message"

        // Reads the underlying OkHttp request through reflection to describe the failed call
        return try {
            val rawCallField = originalCall.javaClass.getDeclaredField("rawCall")
            rawCallField.isAccessible = true
            val rawCall = rawCallField.get(originalCall)
            val originalRequestField = rawCall!!.javaClass.getDeclaredField("originalRequest")
            originalRequestField.isAccessible = true
            val originalRequest = originalRequestField.get(rawCall)

            "Api exception message={$originalRequest}"
        } catch (e: Exception) {
            defaultMessage
        }
    }

    fun handleResponse(
        response: Response<T>,
        errorReceiver: ApiCallback.CallbackDispatcher<T>
    ) {
        LOG.debug("onResponse :: url (%s)", response.raw().request.url)
        LOG.debug("onResponse :: code (%s)", response.code())
        LOG.debug("onResponse :: body (%s)", response.body())

        // For example, a 204 with an empty body still counts as success: postExecute(true) runs,
        // but dispatchOnSuccess is skipped because the body is null.
        val statusCode = response.code()
        val postExecuteParam: Boolean
        var error: ApiException2

        if (statusCode in 200..299) {
            val data = response.body()
            postExecuteParam = true
            if (data != null) {
                errorReceiver.dispatchOnSuccess(data)
            }
        } else if (statusCode == 2001) {
            // The 2001 value, listed as SUCCESS_PRELOAD in ResultCode, dispatches neither success
            // nor error and reports postExecute(false).
            postExecuteParam = false
        } else {
            postExecuteParam = false

            val errorBody = response.errorBody()
            val errorMessage = NNG.context
                .resources
                .getString(ResourceIds.sdk_network_fail_api_message)
            // This localized generic error is used unless the server's JSON error body replaces
            // it.
            error = ApiException2(statusCode, 0, errorMessage)

            // Only statuses from 400 to 500 inclusive that have a body try the JSON error. A 404
            // whose body parses to a non-empty errorMessage becomes a ServerException carrying the
            // server's errorCode. A 503, a blank body or a parse failure keeps the generic error.
            // The finally block dispatches exactly one error in every case.
            if (statusCode in 400..500 && errorBody != null) {
                try {
                    // An OkHttp ResponseBody can be consumed only once, so the error body is
                    // unavailable after this read.
                    val jsonString = errorBody.string()
                    if (!jsonString.isNullOrEmpty()) {
                        val errorResponse = GsonProvider.feedGson
                            .fromJson(jsonString, ErrorResponse::class.java)
                        if (errorResponse != null && !errorResponse.errorMessage.isNullOrEmpty()) {
                            error = ServerException(
                                statusCode,
                                errorResponse.errorCode,
                                errorResponse.errorMessage
                            )
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    errorReceiver.dispatchOnError(error)
                }
            } else {
                errorReceiver.dispatchOnError(error)
            }
        }

        errorReceiver.postExecute(postExecuteParam)
    }

    /**
     * Checks connectivity with the given context. When offline, postExecute(false) runs without
     * any preExecute, and the error goes straight to eHandler instead of through dispatchOnError.
     */
    fun enqueue(
        context: Context,
        callback: ApiCallback<T>,
        eHandler: (Throwable) -> Unit
    ) {
        val errorReceiver = ApiCallback.CallbackDispatcher(callback, eHandler)

        if (!NetworkUtility.isConnected(context)) {
            errorReceiver.postExecute(false)
            eHandler(NetworkDisconnectedException("Network not disconnected"))
            return
        }

        // A Retrofit call runs at most once, and enqueuing it again would throw. So an already
        // executed call is skipped silently, with no preExecute and no callbacks.
        if (!originalCall.isExecuted()) {
            errorReceiver.preExecute()
            originalCall.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    this@ApiCall.handleResponse(response, errorReceiver)
                }

                override fun onFailure(call: Call<T>, throwable: Throwable) {
                    handleFailure(this@ApiCall, throwable, errorReceiver)
                }
            })
        }
    }

    /**
     * Follows the same flow as enqueue, but checks connectivity without a context and reports the
     * offline error through eHandler.processException.
     */
    fun enqueueWithProcessor(
        callback: ApiCallback<T>,
        eHandler: ErrorCallback
    ) {
        val referenceHandler = ExceptionHandlerReference(eHandler)
        val errorReceiver = ApiCallback.CallbackDispatcher(callback, referenceHandler)

        if (!NetworkUtility.isNetworkConnected()) {
            errorReceiver.postExecute(false)
            eHandler.processException(NetworkDisconnectedException("Network not disconnected"))
            return
        }

        if (!originalCall.isExecuted()) {
            errorReceiver.preExecute()
            originalCall.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    this@ApiCall.handleResponse(response, errorReceiver)
                }

                override fun onFailure(call: Call<T>, throwable: Throwable) {
                    handleFailure(this@ApiCall, throwable, errorReceiver)
                }
            })
        }
    }

    /**
     * Adapts an ErrorCallback to the (Throwable) -> Unit form that CallbackDispatcher takes.
     */
    private class ExceptionHandlerReference(
        private val errorHandler: ErrorCallback
    ) : Function1<Throwable, Unit> {
        override fun invoke(t: Throwable) {
            errorHandler.processException(t)
        }
    }
}

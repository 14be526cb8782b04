/*
 * Maps a throwable to a status code, error code and message, passes them to the overridable
 * onError hook, and then logs the throwable. The default onError passes the current activity to
 * b_2.a.d on status 401. It shows a toast only when the error code matches an ErrorCode entry.
 */
package app.error

import app.log2.Logger2
import app.util2.ToastUtil
import com.navercorp.navergamesdk.nidadapter.b_2
import res.R
import app.auth.dialog.AppState
import a.b.a.a.b.i0.error.ApiException2
import a.b.a.a.b.i0.error.ErrorCode
import a.b.a.a.b.i0.error.NetworkDisconnectedException
import a.b.a.a.b.i0.error.ServerException
import game.sdk.core.base.impl.session.SdkState as NNG

open class ErrorCallback {
    val logger = Logger2.factory.create("ApiCallExceptionHandler")

    fun processException(t: Throwable) {
        val defaultMessage = NNG.context.resources.getString(R.string.api_error_default_message)

        when (t) {
            is NetworkDisconnectedException -> {
                onError(t.statusCode, t.errorCode, defaultMessage)
            }
            is ServerException -> {
                // Only server exceptions supply their own message. Every other case uses the
                // default string.
                onError(t.statusCode, t.errorCode, t.errorMessage)
            }
            is ApiException2 -> {
                onError(t.statusCode, t.errorCode, defaultMessage)
            }
            else -> {
                onError(statusCode = 0, errorCode = 0, defaultMessage)
            }
        }
        // Logging runs after onError, so if an override throws, nothing is logged.
        logger.error(t.message ?: "null", t)
    }

    open fun onError(statusCode: Int, errorCode: Int, errorMessage: String) {
        if (statusCode == 401) {
            AppState.currentActivity?.let {
                b_2.a.d(it)
            }
        }
        // Unmatched codes show no toast. The early return keeps it to one toast.
        for (ec in ErrorCode.values()) {
            if(ec.code == errorCode) {
                ToastUtil.showToast(errorMessage)
                return
            }
        }
    }
}

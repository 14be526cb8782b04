/*
 * Defines a three-stage callback (before, on completion, after) and a dispatcher that relays each
 * stage to the wrapped callback and sends errors to a separate handler. For DefaultApiCallback
 * implementations called off the main thread, the dispatcher posts each stage to a main-looper
 * Handler; otherwise it calls straight through on the current thread. The dispatcher keeps no
 * ordering state, so callers must invoke preExecute, then dispatchOnSuccess or dispatchOnError,
 * then postExecute in the order they want delivered. Posted blocks run in the order they were
 * posted.
 */
package api2

import android.os.Handler
import android.os.Looper
import app.log2.Logger2

interface ApiCallback<T> {

    fun onPreExecute()

    fun onPostExecute(success: Boolean)

    fun onComplete(response: T)

    class CallbackDispatcher<T : Any>(
        val apiCallback: ApiCallback<T>,
        val eHandler: (Throwable) -> Unit,
    ) {
        val logger = Logger2.factory.create("ApiCallback")

        val stateIdle = -1
        val stateRunning = 2
        val stateDone = 3

        // Bound to the main looper, so posted blocks run on the UI thread.
        var mainHandler: Handler = Handler(Looper.getMainLooper())

        fun dispatchOnSuccess(response: T) {
            if (needsMainThreadDispatch()) {
                mainHandler.post {
                    logger.debug("onComplete::%s", response)
                    apiCallback.onComplete(response)
                }
            } else {
                logger.debug("onComplete::%s", response)
                apiCallback.onComplete(response)
            }
        }

        // Errors go to eHandler rather than apiCallback, because ApiCallback declares no error
        // method.
        fun dispatchOnError(e: Exception) {
            if (needsMainThreadDispatch()) {
                mainHandler.post {
                    if (apiCallback == null) return@post
                    logger.debug("onError :: %s", e.message)
                    eHandler(e)
                }
            } else {
                if (apiCallback == null) return
                logger.debug("onError")
                eHandler(e)
            }
        }

        fun postExecute(success: Boolean) {
            if (needsMainThreadDispatch()) {
                mainHandler.post {
                    logger.debug("onPostExecute :: %s", success)
                    apiCallback.onPostExecute(success)
                }
            } else {
                logger.debug("onPostExecute :: %s", success)
                apiCallback.onPostExecute(success)
            }
        }

        // The answer depends on the calling thread, so one dispatcher may post from a worker
        // thread and call directly from the main thread.
        fun needsMainThreadDispatch(): Boolean {
            // DefaultApiCallback 구현이고 메인 스레드가 아니면 메인 핸들러로 전달
            if (apiCallback is DefaultApiCallback<*> && Looper.getMainLooper() != Looper.myLooper()) {
                return true
            }
            return false
        }

        fun preExecute() {
            if (needsMainThreadDispatch()) {
                mainHandler.post {
                    logger.debug("onPreExecute")
                    apiCallback.onPreExecute()
                }
            } else {
                logger.debug("onPreExecute")
                apiCallback.onPreExecute()
            }
        }
    }
}

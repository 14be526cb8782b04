/*
 * Forwards a failed feed write to the task service as a step error with the server's message,
 * after the base ErrorCallback handling.
 */
package app.posting.task

import app.error.ErrorCallback

class PostErrorCallback(val task: FeedPostTask) : ErrorCallback() {
    override fun onError(errorCode: Int, errorNo: Int, errorMessage: String) {
        super.onError(errorCode, errorNo, errorMessage)
        val service = task.taskService
        if (service != null) {
            service.onStepError(task.data, errorMessage)
        }
    }
}

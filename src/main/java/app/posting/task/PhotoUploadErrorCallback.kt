/*
 * Reports a failed photo upload to the task's stepwise service as a step error, after the base
 * error handling has run.
 */
package app.posting.task

import app.error.ErrorCallback

class PhotoUploadErrorCallback(val photoTask: PhotoUploadTask) : ErrorCallback() {
    override fun onError(errorCode: Int, errorNo: Int, errorMessage: String) {
        super.onError(errorCode, errorNo, errorMessage)
        val service = photoTask.taskService
        // With no service attached, only the base callback sees the error and the posting step is
        // never told.
        if (service == null) {
            return
        }
        // Uses a generic failure message when the server message is empty.
        if (errorMessage.isEmpty()) {
            service.onStepError(
                photoTask.data,
                "사진 업로드에 실패했습니다."
            )
        } else {
            service.onStepError(photoTask.data, errorMessage)
        }
    }
}

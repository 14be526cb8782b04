/*
 * Handles a successful HTTP reply to one photo upload by reading the first response element's
 * resultCode. On 0 it replaces the pending URI entry for photoKey with PhotoMetadata built from
 * the returned url, size and file size, then reports the step complete. Every other code, and an
 * empty list, reports a step error with a Korean message.
 */
package app.posting.task

import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.PhotoMetadata
import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse
import app.feed.PhotoRepository as StepPhotoDataAware
import sdk.posting.model.PostingPhase

/**
 * 사진 엔티티 전송 요청
 * (upload photo entity)
 *
 */
class PhotoUploadSuccessCallback(val task: PhotoUploadTask, val photoKey: String) :
    DefaultApiCallback<List<PhotoUploadResponse>>() {
    override fun onComplete(response: List<PhotoUploadResponse>) {
        // A cancelled posting ignores the reply, so no step callback fires.
        if (task.data.phase === PostingPhase.CANCEL) {
            return
        }
        if (response.size > 0) {
            when (response[0].resultCode) {
                0 -> {
                    task.photoAware = task.data as StepPhotoDataAware
                    // Removing the key from photoContents first takes each finished photo out of
                    // the pending map, and addPhoto then records it under the same key.
                    task.photoAware.photoContents.remove(photoKey)
                    task.photoAware.addPhoto(
                        photoKey, PhotoMetadata(
                            response[0].url, response[0].width, response[0].height, response[0].fileSize
                        )
                    )
                    if (task.taskService != null) {
                        task.taskService.onStepComplete(task.data)
                    }
                }
                // Codes 20301 and 30001 share the unsupported-format message, and 20304 gets the
                // file-too-large one.
                20301, 30001 -> if (task.taskService != null) {
                    task.taskService.onStepError(
                        task.data,
                        "지원하는 이미지 포멧이 아닙니다."
                    )
                }
                20304 -> if (task.taskService != null) {
                    task.taskService.onStepError(
                        task.data,
                        "파일 사이즈가 너무 큽니다."
                    )
                }
                else -> if (task.taskService != null) {
                    task.taskService.onStepError(
                        task.data,
                        "사진 업로드에 실패했습니다."
                    )
                }
            }
        } else if (task.taskService != null) {
            task.taskService.onStepError(
                task.data,
                "사진 업로드에 실패했습니다."
            )
        }
    }
}

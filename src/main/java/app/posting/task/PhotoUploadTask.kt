/*
 * Posting step that uploads photos. accept keeps the data only if it exposes a photo repository,
 * is not cancelled and has at least one non-null PhotoUriContent. doInBackground then walks the
 * keys, reads each URI's display name through the parent service's ContentResolver, wraps the
 * content in a multipart "file" part and enqueues uploadPhoto. Each reply goes to
 * PhotoUploadSuccessCallback with that photo's key, or to PhotoUploadErrorCallback, and these
 * report per-photo step results to the task service.
 */
package app.posting.task

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import api.ApiClientFactory
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import okhttp3.MultipartBody
import app.feed.PhotoRepository as StepPhotoDataAware
import sdk.posting.model.PostingData
import sdk.posting.model.PostingPhase
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import service.PhotoApi
import network.MultipartUriBody as UriRequestBody

/**
 * 사진 타스크
 */
class PhotoUploadTask(parentService: NNGStepwiseTaskService, postingPhase: PostingPhase) :
    PostingTask(parentService, postingPhase) {
    /**
     * The parent service is kept for its ContentResolver and is assigned in init.
     */
    val service: NNGStepwiseTaskService
    lateinit var photoAware: StepPhotoDataAware
    /**
     * Counts the non-null photo entries found by accept. It decides whether the step runs, but the
     * uploads themselves iterate photoContents directly.
     */
    var uploadedCount = 0

    override fun accept(data: PostingData?): Boolean {
        this.data = data
        if (data !is StepPhotoDataAware) {
            return false
        }
        if (data.phase === PostingPhase.CANCEL) {
            return false
        }
        photoAware = data
        for (index in photoAware.photoContents.keys) {
            val photoUriContent: PhotoUriContent? = photoAware.photoContents[index]
            if (photoUriContent == null) {
                continue
            }
            uploadedCount++
        }
        // For example, keys a→content and b→null give uploadedCount 1, so the step is accepted.
        return if (uploadedCount <= 0) {
            false
        } else {
            true
        }
    }

    override fun doInBackground(vararg params: PostingData?): PostingData {
        if (!photoAware.photoContents.isEmpty()) {
            var photoUriContent: PhotoUriContent
            // Iterating a copy of the keys keeps the loop independent of
            // PhotoUploadSuccessCallback, which removes entries from photoContents.
            for (index in photoAware.photoContents.keys.toList()) {
                photoUriContent = photoAware.photoContents[index] as PhotoUriContent
                val photoUri: Uri? = photoUriContent.photoUri
                if (photoUri != null) {
                    val store = SdkState.store
                    val contentResolver: ContentResolver = service.contentResolver

                    // 파일 이름을 조회해 업로드할 multipart 파트를 만든다 (조회 실패 시 null)
                    val cursor: Cursor? = contentResolver.query(photoUri, null, null, null, null)
                    var part: MultipartBody.Part? = null
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            // The name comes from the _display_name column of the first cursor row
                            // and becomes the multipart file name.
                            val fileName = cursor.getString(cursor.getColumnIndex("_display_name"))
                            val body = UriRequestBody(contentResolver, photoUri)
                            cursor.close()
                            part = MultipartBody.Part.createFormData("file", fileName, body)
                        } else {
                            cursor.close()
                        }
                    }
                    val photoApi = ApiClientFactory.instance.createService(PhotoApi)
                    store.getService(ServiceType.NNG)
                    val call = photoApi.uploadPhoto(part)
                    if (call != null) {
                        call.enqueueWithProcessor(PhotoUploadSuccessCallback(this, index), PhotoUploadErrorCallback(this))
                    }
                } else {
                    // A photo without a URI reports a step error for that photo; when there is no
                    // task service, it is skipped silently.
                    if (taskService == null) {
                        continue
                    }
                    taskService.onStepError(data, "사진이 삭제되었거나 없습니다.")
                }
            }
        }
        return data
    }

    override fun onCancel() {
        if (taskService != null) {
            taskService.onStepCancel(data)
        }
    }

    init {
        service = parentService
    }
}

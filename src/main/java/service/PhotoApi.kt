/*
 * Declares the multipart photo upload endpoint, along with its protocol, host and interface type.
 * Its host is the photo infrastructure one, not the API host that FeedApi and UserApi use.
 */
package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.ApiConfig
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse
import config.ServiceConfig
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The photo host: a post's photos are uploaded here (multipart field "file") before the text. */
interface PhotoApi {
    /**
     * The multipart encoding lets the single part carry the file bytes. The answer is a list of
     * upload results, not a single one.
     */
    @Multipart
    @POST("photos")
    fun uploadPhoto(@Part file: MultipartBody.Part?): ApiCall<List<PhotoUploadResponse>>

    companion object : ServiceDefinition<PhotoApi> {
        override val request: Protocol get() = ApiConfig.protocol
        override val panel: ServiceConfig get() = ServerHost.PHOTO_INFRA_API
        override val targetType: Class<PhotoApi> get() = PhotoApi::class.java
    }
}

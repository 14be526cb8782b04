/*
 * Streams the content behind a content URI as a request body typed multipart/form-data, reading it
 * through the given ContentResolver.
 */
package network

import android.content.ContentResolver
import android.net.Uri

import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

/**
 * contentLength is not overridden, so OkHttp treats the length as unknown (-1).
 */
internal class MultipartUriBody(
    private val resolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {
    override fun contentType(): MediaType? {
        return "multipart/form-data".toMediaTypeOrNull()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Each write reopens the URI, so a resent body starts from the beginning; a null stream
        // from the resolver throws NullPointerException.
        sink.writeAll(resolver.openInputStream(uri)!!.source())
    }
}

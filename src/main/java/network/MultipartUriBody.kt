package network

import android.content.ContentResolver
import android.net.Uri

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio

/**
 * Request body that streams the content behind a Uri straight from the ContentResolver.
 */
internal class MultipartUriBody(
    private val resolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {
    override fun contentType(): MediaType? {
        return MediaType.e("multipart/form-data")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Throws if the resolver returns null for the Uri; the stream is copied fully into the
        // sink.
        sink.writeAll(Okio.source(resolver.openInputStream(uri)!!))
    }
}

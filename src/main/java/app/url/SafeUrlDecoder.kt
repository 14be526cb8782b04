/*
 * URL-decodes text as UTF-8, returning null when decoding throws, including for null input.
 */
package app.url

import java.net.URLDecoder

const val CHARSET_NAME = "utf-8"

fun decode(sourceText: String?): String? {
    return decodeSafely(sourceText)
}

private fun decodeSafely(sourceText: String?): String? {
    return try {
        URLDecoder.decode(sourceText, CHARSET_NAME)
    } catch (e: Exception) {
        null
    }
}

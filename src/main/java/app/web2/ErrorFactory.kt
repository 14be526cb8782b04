/*
 * Provides a shared error for a null web socket response and a UTF-8 URL decoder.
 */
package app.web2

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.net.URLDecoder

val responseNullError: GamebaseException = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.terms.GamebaseTerms",
    6999,
    "webSocket response is null"
)

fun decodeUrl(url: String?): String? = decodeUtf8(url)

/**
 * Null input yields null; malformed escapes throw uncaught.
 */
private fun decodeUtf8(url: String?): String? = url?.let {
    URLDecoder.decode(it, Charsets.UTF_8.name())
}

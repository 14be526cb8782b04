/*
 * Fetches text from the target URL with a blocking OkHttp call and returns the response body. A
 * non-2xx status or any exception, including a malformed URL, yields null.
 */
package localization

import android.content.Context

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

import okhttp3.OkHttpClient
import okhttp3.Request

internal class NetworkStringLoader: LocalizedStringsLoader() {

    /**
     * Built once per loader with OkHttp's default settings.
     */
    private val httpClient = OkHttpClient.Builder().build()

    override fun load(
            context: Context, target: String, warningLoggingMode: Boolean
    ): String? {
        return try {
            val request = Request.Builder().url(target).build()
            // execute blocks the calling thread until the response arrives, so on Android this
            // must run off the main thread.
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                if (warningLoggingMode) {
                    Logger.w(
                            "GamebaseStringLoader",
                            "Could not load resource file via network."
                    )
                }
                return null
            }
            // A response with no body also yields null here.
            response.body?.string()
        } catch (e: Exception) {
            if (warningLoggingMode) {
                Logger.w(
                        "GamebaseStringLoader",
                        "Could not load resource file via network."
                )
            }
            null
        }
    }
}

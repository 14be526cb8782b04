package localization

import android.content.Context

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.a_2

import okhttp3.OkHttpClient
import okhttp3.Request

internal class NetworkStringLoader: a_2() {

    private val httpClient = OkHttpClient.Builder().build()

    override fun a(
            context: Context, target: String, warningLoggingMode: Boolean
    ): String? {
        return try {
            val request = Request.Builder().url(target).build()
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

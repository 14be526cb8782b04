/*
 * Reads a named file from the app's assets as UTF-8 text and returns it, or null when opening or
 * reading throws.
 */
package localization

import android.content.Context

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

import java.io.BufferedReader
import java.io.InputStreamReader

internal class AssetStringLoader: LocalizedStringsLoader() {

    override fun load(context: Context, target: String, warningLoggingMode: Boolean): String? {
        return try {
            val stream = context.assets.open(target)
            // readText pulls the whole stream into one string, so the file must fit in memory.
            val result = BufferedReader(InputStreamReader(stream, StringLoaderDefaults.charset)).readText()
            stream.close()
            result
        } catch (e: Exception) {
            // With warningLoggingMode off, a failed load is silent and only the null result
            // reports it.
            if (warningLoggingMode) {
                Logger.w(
                    "GamebaseStringLoader",
                    "Could not load resource file. This file does not exist or has invalid format."
                )
            }
            null
        }
    }
}

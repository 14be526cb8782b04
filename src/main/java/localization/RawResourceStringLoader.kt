/*
 * Reads a resource from the app's res/raw folder, found by name at runtime, and decodes it as
 * UTF-8. The target may carry an extension, which is cut before lookup. Any failure, including an
 * unknown name, gives null.
 */
package localization

import android.annotation.SuppressLint
import android.content.Context

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

import java.io.BufferedReader
import java.io.InputStreamReader

internal class RawResourceStringLoader: LocalizedStringsLoader() {

    companion object

    /**
     * Suppresses the lint check raised for name-based getIdentifier lookups.
     */
    @SuppressLint("DiscouragedApi")
    override fun load(context: Context, target: String, warningLoggingMode: Boolean): String? {
        var rawResourceName = target

        // Raw resource identifiers have no file extension
        if (rawResourceName.lastIndexOf(".") >= 0) {
            // Only the text after the last dot is removed: "strings.en.json" becomes "strings.en",
            // and a name with no dot is kept.
            rawResourceName =
                rawResourceName.substring(0, rawResourceName.lastIndexOf("."))
        }

        return try {
            val resources = context.resources
            // getIdentifier returns 0 for an unknown name, and openRawResource(0) throws
            // Resources.NotFoundException, which the catch turns into null.
            val stream = resources.openRawResource(
                resources.getIdentifier(
                    rawResourceName,
                    "raw",
                    context.packageName
                )
            )
            val text = BufferedReader(InputStreamReader(stream, StringLoaderDefaults.charset)).readText()
            stream.close()
            text
        } catch (e: Exception) {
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

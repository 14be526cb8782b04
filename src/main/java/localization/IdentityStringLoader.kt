/*
 * Returns the target unchanged, so a caller can pass the text itself instead of a location.
 */
package localization

import android.content.Context

import com.pridalio.android.gamebase.language.LocalizedStringsLoader

internal object IdentityStringLoader : LocalizedStringsLoader() {

    override fun load(context: Context, target: String, warningLoggingMode: Boolean): String = target

}

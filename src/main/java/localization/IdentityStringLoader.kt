package localization

import android.content.Context

import com.pridalio.android.gamebase.language.a_2

internal object IdentityStringLoader : a_2() {

    override fun a(context: Context, target: String, warningLoggingMode: Boolean): String = target

}

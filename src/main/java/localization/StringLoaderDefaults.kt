package localization

import java.nio.charset.Charset

/**
 * Shared UTF-8 charset for the file loaders, plus a 3000 ms timeout constant.
 */
internal object StringLoaderDefaults {
    const val timeoutMillis = 3 * 1000L
    val charset: Charset = Charset.forName("UTF-8")
}

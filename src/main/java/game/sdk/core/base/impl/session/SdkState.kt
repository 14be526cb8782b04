/*
 * Process-wide singleton holding the app context, the shared ApiRepository, the game id and an
 * initialized flag.
 */
package game.sdk.core.base.impl.session

import android.content.Context
import repository.ApiRepository

object SdkState {
    /**
     * Because context is lateinit, reading it before assignment throws, and that includes reads
     * through Accessor.appContext.
     */
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    val accessor = Accessor()

    @JvmStatic
    val store = ApiRepository()

    @JvmStatic
    var gameId: String? = null

    @JvmStatic
    val status = Status()

    class Status {
        var initialized: Boolean = false
    }

    class Accessor {

        val appContext: Context
            get() = SdkState.context

        val store: ApiRepository
            get() = SdkState.store
    }
}

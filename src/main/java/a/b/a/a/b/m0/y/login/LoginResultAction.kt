/*
 * Turns a login outcome into a follow-up step: success opens the stored URL with the result
 * callback, while failure reports to the optional failure handler.
 */
package a.b.a.a.b.m0.y.login

import android.net.Uri
import bridge.PluginCallbacks

internal class LoginResultAction(
    private val pluginCallbacks: PluginCallbacks,
    private val onResult: (Uri) -> Unit,
    private val url: String
) : (Boolean) -> Unit {
    override fun invoke(login: Boolean) {
        // When onFailure is null, a failed login does nothing.
        if (login)
            pluginCallbacks.openUrl(onResult, url)
        else
            pluginCallbacks.onFailure?.invoke(null)
    }
}

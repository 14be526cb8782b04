package game.sdk.core.internal.app.ui.web.plugin

import app.auth.dialog.AppState
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import webplugin.UrlPlugin

internal class GameSdkSchemePlugin(var mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun canHandle(str: String?) =
        Uri.parse(str).scheme?.contains("navergamesdk") ?: false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, data: Any?):Boolean {
        val activity = mIWebServicePlugin.parentActivity
        try {
            val host = Uri.parse(url!!).host ?: return false
            when (host) {
                "login" -> {
                    AppState.loginController.login(activity as Context) { login ->
                        // After a successful login, reopen the page that was showing
                        if (login && view != null) {
                            view.copyBackForwardList()?.let {
                                it.currentItem?.let {
                                    AppState.loginController.openUrl(activity, it.url, true)
                                }
                            }
                        }
                    }
                }
                "closePage" -> AppState.session?.close()
                else -> return false
            }
            return true
        } catch (ex: Exception) {
        }
        return false
    }
}

/*
 * Handles web page links whose scheme contains "navergamesdk" and branches on the host. For
 * "login", the activity and a callback go to b_2.a.c; when that callback gets true, the lounge
 * dialog opens for the WebView's current page. "closePage" dismisses the login dialog.
 */
package game.sdk.core.internal.app.ui.web.plugin

import app.auth.dialog.AppState
import android.content.Context
import com.navercorp.navergamesdk.nidadapter.b_2
import android.net.Uri
import android.webkit.WebView
import webplugin.UrlPlugin

internal class GameSdkSchemePlugin(var mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    /**
     * Matching is by substring, so "mynavergamesdk" also matches; a URL without a scheme gives
     * false.
     */
    override fun canHandle(str: String?) =
        Uri.parse(str).scheme?.contains("navergamesdk") ?: false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, data: Any?):Boolean {
        val activity = mIWebServicePlugin.getParentActivity()
        try {
            // A null url throws here and is caught below, so it yields false, as does a URL with
            // no host.
            val host = Uri.parse(url!!).host ?: return false
            when (host) {
                "login" -> {
                    b_2.a.c(activity as Context) { login ->
                        // After a successful login, reopen the page that was showing
                        if (login && view != null) {
                            // If the history list or its current item is null, no dialog is shown.
                            view.copyBackForwardList()?.let {
                                it.currentItem?.let {
                                    AppState.RestrictionChecker.showLoungeDialog(activity, it.url, true)
                                }
                            }
                        }
                    }
                }
                "closePage" -> AppState.RestrictionChecker.dismissLoginDialog(false)
                else -> return false
            }
            return true
        } catch (ex: Exception) {
        }
        return false
    }
}

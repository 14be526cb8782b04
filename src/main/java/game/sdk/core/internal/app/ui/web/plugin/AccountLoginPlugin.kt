/*
 * Intercepts WebView navigations to account login, sign-in, logout and scheme-redirect URLs and
 * handles them natively. The host calls canHandle first. For accepted URLs,
 * shouldOverrideUrlLoading picks a branch by pattern and uses the PluginHost's parent activity as
 * the context.
 */
package game.sdk.core.internal.app.ui.web.plugin

import app.auth.dialog.AppState
import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.util2.ToastUtil
import com.navercorp.navergamesdk.nidadapter.b_2
import com.navercorp.nng.android.sdk.NNGLink
import webview.PortalUrlRules as LoginUrlRules
import webplugin.UrlPlugin
import java.util.regex.Pattern

internal class AccountLoginPlugin(
    var mIWebServicePlugin: UrlPlugin.PluginHost
) : UrlPlugin() {
    override fun canHandle(str: String?): Boolean {
        Log.d("NaverLoginPlugin", "url:"+str)
        // Any match accepts the URL. The logout and redirect patterns must match those in
        // shouldOverrideUrlLoading, or such URLs fall into its login branch.
        val bool = Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?", str)
            || LoginUrlRules.isPortalLoginUrl(str!!)
            || Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/signin(/.*)?", str)
            || Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", str)
            || Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", str)
        return bool
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, data: Any?): Boolean {
        val activity = mIWebServicePlugin.getParentActivity()
        if (Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url)) {
            ToastUtil.showToast("로그아웃 되었습니다.")
            b_2.a.d(activity as Context)
            NNGLink.finishSdk()
        } else if (Pattern.matches("https?://([^/?#]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url)) {
            val returlUrl = Uri.parse(url).getQueryParameter("returl")
            // returl must be non-empty and http or https, so returl=javascript:x or a relative
            // /path is ignored.
            if (!((returlUrl == null) || (returlUrl.isEmpty())) && (view != null) && isWebUrl(returlUrl)) {
                view.loadUrl(returlUrl)
            }
        } else {
            val adapter = b_2.a
            // Login, sign-in and portal URLs land here, and if b returns true nothing is started.
            if (!adapter.b(activity as Context)) {
                adapter.c(activity as Context) { result ->
                    if (result) {
                        // The lounge dialog opens only on a true result and only when the original
                        // URL has a url parameter.
                        val callUrl = Uri.parse(url!!).getQueryParameter("url")
                        if (callUrl != null) {
                            AppState.RestrictionChecker.showLoungeDialog(activity, callUrl, true)
                        }
                    }
                }
            }

        }
        // True on every path, so the WebView never loads an accepted URL itself.
        return true
    }

    private fun isWebUrl(target: String): Boolean {
        // A relative target such as /path has no scheme and is rejected, while the comparison
        // ignores case so HTTPS passes.
        val scheme = Uri.parse(target).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }
}

/*
 * Decides which URLs should leave the WebView for an external handler. canHandle accepts any URL
 * that has a host, except hosts on two listed domains, the photo-viewer domain, and paths whose
 * first segment starts with inapp_ or sdk_lounge. shouldOverrideUrlLoading then passes the URL,
 * with the host's parent Activity, to UrlLauncher.doActionView.
 */
package webplugin

import android.util.Log
import android.webkit.WebView
import webview.UrlLauncher

class ExternalHostUriPlugin(val mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
        webViewClient: Any?
    ): Boolean {

        var ret  = false
        val parent = mIWebServicePlugin.getParentActivity()
        try {
            // Returns true only when this call finishes without throwing; any exception makes the
            // URL count as not handled.
            UrlLauncher.doActionView(parent, url)
            ret = true
        } catch (e : Exception) {
            ret = false
        }
        return ret
    }

    override fun canHandle(url: String?): Boolean {

        val TAG = "ExternalHostUriPlugin"
        Log.d(TAG, "url:" + url)
        val uri : android.net.Uri = android.net.Uri.parse(url)
        val host : String = uri.host ?: return false
        val isNccHost = matchesDomain(host, "ncc.naver.com") || matchesDomain(host, "game.naver.com")
        val isPhotoViewer = matchesDomain(host, "m.photoviewer.naver.com")
        val pathSegments : List<String> = uri.pathSegments
        val isInappPath = pathSegments.size > 0 && (pathSegments.get(0).startsWith("inapp_")   || pathSegments.get(0).startsWith("sdk_lounge"))
        var ret = !isNccHost && !isInappPath && !isPhotoViewer

        return ret
    }

    private fun matchesDomain(host: String, domain: String): Boolean {
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }
}

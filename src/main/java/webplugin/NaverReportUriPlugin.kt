/*
 * Sends URLs on the srp2 report domain through a login page. shouldOverrideUrlLoading puts the
 * URL, encoded, in the url parameter of a fixed login address. It opens that address in a Custom
 * Tab when findCustomTabsPackage picks a browser package, and in InAppBrowserActivity otherwise.
 * findCustomTabsPackage lists browsable http handlers and keeps only those that also expose a
 * Custom Tabs service. Any exception is printed and the URL is reported as not handled.
 */
package webplugin

import app.auth.dialog.AppState
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.navercorp.nng.android.sdk.InAppBrowserActivity
import java.net.URLEncoder

class NaverReportUriPlugin(val mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
        webViewClient: Any?
    ): Boolean {

        val parent = mIWebServicePlugin.getParentActivity()
        var ret  = false
        try {
            // parent!! throws when the host has no Activity; the catch below turns that into a
            // false return.
            val packageName = findCustomTabsPackage(parent!!)
            val builder = CustomTabsIntent.Builder().setShowTitle(true)
            val customTabsIntent = builder.build()
            val loginUrl = "https://nid.naver.com/nidlogin.login?url=" + URLEncoder.encode(url)
            if (packageName.isNullOrEmpty()) {
                // The parent Activity is stored in AppState before InAppBrowserActivity is
                // started, and that activity gets the login address in the URL extra.
                AppState.currentActivity = parent
                val intent = Intent(parent, InAppBrowserActivity::class.java)
                intent.putExtra("URL", loginUrl)
                parent?.startActivity(intent)
            } else {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(parent, Uri.parse(loginUrl))
            }
            ret = true
        } catch (e: Exception) {
            println(e)
        }
        return ret
    }

    override fun canHandle(url: String?): Boolean {
        val TAG = "NaverReportUriPlugin"
        Log.d(TAG, "url:" + url)
        var ret  = false
        val parsedUri: Uri = Uri.parse(url)
        val host: String = parsedUri.host ?: return false
        val isReportLogin = host.equals("srp2.naver.com", ignoreCase = true) || host.endsWith(".srp2.naver.com", ignoreCase = true)
        ret = isReportLogin
        return ret
    }

    private fun findCustomTabsPackage(context: Context): String? {
        val packageManager = context.packageManager
        // An http URI with an empty host matches generic browser handlers rather than the handlers
        // for one site.
        val activityIntent = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null))
        val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = ArrayList<String>()

        for (info in resolvedActivityList) {
            val serviceIntent = Intent().apply {
                action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                setPackage(info.activityInfo.packageName)
            }

            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        // If exactly one package can serve Custom Tabs, it is used. If there are several, two
        // fixed package names are preferred in order. With none, or only other packages, null
        // sends the flow to the in-app activity.
        return when {
            packagesSupportingCustomTabs.size == 1 -> packagesSupportingCustomTabs[0]
            packagesSupportingCustomTabs.contains("com.android.chrome") -> "com.android.chrome"
            packagesSupportingCustomTabs.contains("com.google.android.apps.chrome") -> "com.google.android.apps.chrome"
            else -> null
        }

    }
}

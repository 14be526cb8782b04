/*
 * Handles URLs that URLUtil does not treat as valid web URLs, such as other schemes.
 * UrlLauncher.dispatchScheme gets the first try. If it returns false, sms, mms and tel links are
 * dropped on devices without telephony, and any other URL is passed to doActionView and reported
 * as handled.
 */
package webplugin

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.webkit.URLUtil
import android.webkit.WebView
import webview.UrlLauncher
import java.util.regex.Pattern

class PhoneSmsUrlPlugin(val mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
        webViewClient: Any?
    ): Boolean {

        var parent = mIWebServicePlugin.getParentActivity()
        var ret  = false
        try {
            ret = UrlLauncher.dispatchScheme(parent, url)
        } catch (e : Exception) {
            // An exception from dispatchScheme ends handling at once with false and skips the
            // fallback below.
            return false
        }
        try {
            if (!ret) {
                var hasPhone = false
                if (parent != null) {
                    val packageManager: PackageManager = parent.packageManager
                    val tm = parent.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val isPhone = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                    // A device counts as a phone if it declares the telephony feature or reports a
                    // phone type; with no parent Activity, hasPhone stays false.
                    hasPhone = (isPhone || tm.phoneType != TelephonyManager.PHONE_TYPE_NONE);
                }

                // Without telephony, sms/mms/tel links are not launched
                if (!hasPhone) {
                    val isSMS = Pattern.matches("(sms|mms):.*", url)
                    val isTel = Pattern.matches("tel:.*", url)
                    if (isSMS || isTel) {
                        return ret
                    }
                }
            }

            if (!ret) {
                UrlLauncher.doActionView(parent, url)
                return true
            }
        } catch (e: Exception) {

        }
        return ret
    }

    override fun canHandle(url: String?): Boolean {
        return !URLUtil.isValidUrl(url)
    }
}

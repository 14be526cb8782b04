/*
 * Base for URL plugins: canHandle selects a plugin and shouldOverrideUrlLoading acts on the URL;
 * both default to false.
 */
package webplugin

import android.app.Activity
import android.webkit.WebView

open class UrlPlugin {

    interface PluginHost{
        fun getParentActivity(): Activity?
    }

    open  fun shouldOverrideUrlLoading(view: WebView?, url:String?, webViewClient:Any? ):Boolean
    {
        return false
    }
    open  fun canHandle(url:String?): Boolean { return false}
}

/*
 * Opens non-web links in other apps. dispatchScheme takes the text before the first ':' as the
 * scheme, looks up a handler name in schemeActions and calls that method on this object by
 * reflection. Each handler returns true only when it started an activity; unknown schemes, null
 * input and handler failures give false.
 */
package webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import java.lang.reflect.InvocationTargetException
import java.net.URISyntaxException

object UrlLauncher {
    /**
     * Values must name public methods of this object taking (Context, String), the signature
     * dispatchScheme looks up; keys match case-sensitively, so "TEL:" finds nothing.
     */
    val schemeActions: MutableMap<String, String>
    init {
        schemeActions = java.util.HashMap(8)
        schemeActions["tel"] = "doActionView"
        schemeActions["mailto"] = "doActionView"
        schemeActions["sms"] = "doOpenSMS"
        schemeActions["mms"] = "doOpenSMS"
        schemeActions["geo"] = "doActionView"
        schemeActions["market"] = "doActionView"
        schemeActions["intent"] = "doOpenNewIntent"
    }
    /**
     * Tries ACTION_VIEW and, from the finally block, ACTION_SEND if that threw; true when either
     * started, false for a null context, and both exceptions are swallowed.
     */
    fun doActionView(context: Context?, url: String?): Boolean {
        return if (context != null) {
            var success = false
            var retval = false
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Needed to start an activity from a context that may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                success = true
            } catch (exception: Exception) {
            } finally {
                if (success) {
                    retval = true
                } else {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_SEND, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        retval = true
                    } catch (exception: Exception) {
                    }
                }
            }
            retval
        } else {
            false
        }
    }
    /** sms:/mms: links open the messaging app, with the text of "?body=" when there is one. */
    fun doOpenSMS(context: Context?, url: String?): Boolean {
        if (context == null || url == null) return false
        return try {
            // The query is cut from the data uri and only its first body value is kept, decoded:
            // "sms:123?body=hi%20there" targets "sms:123" with text "hi there". Without '?' no
            // text is added.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url.substringBefore('?')))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            url.substringAfter('?', "").split('&').firstOrNull { it.startsWith("body=") }
                ?.let { intent.putExtra("sms_body", Uri.decode(it.removePrefix("body="))) }
            context.startActivity(intent)
            true
        } catch (exception: Exception) {
            false
        }
    }

    /** intent: links start the app they name; when it is not installed, its store page opens. */
    fun doOpenNewIntent(context: Context?, url: String?): Boolean {
        if (context == null || url == null) return false
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (exception: URISyntaxException) {
            return false
        }
        // With BROWSABLE required and component and selector cleared, the link can only reach
        // activities accepting browsable intents for its action and data, not a component it
        // names.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (exception: ActivityNotFoundException) {
            // Without a package in the link there is no store page to open.
            val pkg = intent.`package` ?: return false
            doActionView(context, "market://details?id=$pkg")
        }
    }

    fun dispatchScheme(context: Context?, url: String?): Boolean {
        if (context == null) return false
        if (url == null || url.length == 0) return false
        val schemealSymbol = ':'
        val schemealIdx = url.indexOf(schemealSymbol)
        // Rejects a missing or leading colon; "tel:123" gives scheme "tel" and handler
        // doActionView.
        if (schemealIdx <= 0) return false
        val scheme = url.substring(0, schemealIdx)
        val methodName = schemeActions[scheme] ?: return false
        try {
            val m = UrlLauncher::class.java.getMethod(methodName, Context::class.java, String::class.java)
            // Handlers are instance methods, so the singleton is the receiver; a handler exception
            // arrives as InvocationTargetException and is printed.
            val returnObj = m.invoke(UrlLauncher, context, url)
            return returnObj as Boolean
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}

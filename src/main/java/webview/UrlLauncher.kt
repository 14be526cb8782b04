package webview

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.lang.reflect.InvocationTargetException

/**
 * Routes a URL to the handler whose name schemeActions holds for its scheme. The handler is called
 * by reflection.
 */
object UrlLauncher {
    /**
     * Values must name a public method here taking (Context, String) and returning Boolean. Any
     * other name makes dispatchScheme return false.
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
     * Tries ACTION_VIEW first and falls back to ACTION_SEND if that throws. Returns true if either
     * starts. NEW_TASK is set because the context may not be an activity.
     */
    fun doActionView(context: Context?, url: String?): Boolean {
        return if (context != null) {
            var success = false
            var retval = false
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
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
    fun dispatchScheme(context: Context?, url: String?): Boolean {
        if (context == null) return false
        if (url == null || url.length == 0) return false
        val schemealSymbol = ':'
        val schemealIdx = url.indexOf(schemealSymbol)
        // An index of 0 or -1 means there is no scheme. For example, "tel:123" yields the scheme
        // "tel", matched case-sensitively.
        if (schemealIdx <= 0) return false
        val scheme = url.substring(0, schemealIdx)
        val methodName = schemeActions[scheme] ?: return false
        try {
            val m = UrlLauncher::class.java.getMethod(methodName, Context::class.java, String::class.java)
            val returnObj = m.invoke(UrlLauncher::class.java, context, url)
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

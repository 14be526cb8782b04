/*
 * Turns a throwable into a JSONObject and nests its cause chain as "error" objects. A
 * GamebaseException supplies its own JSON, and null gives an empty object.
 */
package app.util

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

object ErrorJson {
    @JvmStatic
    fun toJson2(e: Throwable?): JSONObject {
        val root = when {
            e == null -> JSONObject()
            e is GamebaseException -> e.toJson()
           else -> JSONObject().apply {
                // Other throwables get code -1, their class as the domain and their message. A
                // null message leaves that key out, because JSONObject.put with null removes the
                // key.
                put("domain", e::class.java.toString())
                put("code", -1)
                put("message", e.message)
                val cause = e.cause
                // A cause that is the throwable itself is skipped, which stops endless recursion
                // on that one-step loop.
                if (cause != null && cause !== e) {
                    put("error", toJson2(cause))
                }
            }
        }
        return root
    }
    @JvmStatic
    fun toJsonString(e: Throwable?): String = toJson2(e).toString()
}

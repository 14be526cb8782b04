/*
 * Null-tolerant string helpers exposed as static methods for Java callers. The alias names route
 * to the same few implementations.
 */
package app.util

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.Locale

class StringUtil {
    companion object Impl {
        @JvmStatic
        fun capitalize(str: String?): String? {
            // Null becomes "", so the result is never null. Only a lowercase first letter changes:
            // "abc" gives "Abc", while "Abc" and "1a" stay as they are.
            val str2 = str.orEmpty()
            return if (str2.isNotEmpty() && Character.isLowerCase(str2[0])) str2.substring(0, 1).uppercase(Locale.ROOT) + str2.substring(1) else str2
        }

        // Returns an empty string when any cause in the chain is an UnknownHostException
        @JvmStatic
        fun stackTraceToString(e: Throwable?): String? {
            // Null gives "". Otherwise the result is the full printed trace, including its
            // caused-by sections.
            return when {
                e == null -> ""
                generateSequence<Throwable>(e) { it.cause }.any { it is UnknownHostException } -> ""
                else -> StringWriter().also { sw -> PrintWriter(sw).also { pw -> e.printStackTrace(pw); pw.flush() } }.toString()
            }
        }

        @JvmStatic
        fun joinToString(list: List<*>?): String? = list?.joinToString(prefix = "[",postfix = "]")

        @JvmStatic
        fun String?.isBlankOrNull() = this == null || this.isBlank()

        @JvmStatic
        fun String?.isEmptyOrNull() = this == null || this.isEmpty()

        // The names the callers use for the same helpers.
        @JvmStatic
        fun isNullOrEmpty(str: String?) = str.isEmptyOrNull()

        @JvmStatic
        fun isEmpty(str: String?) = str.isEmptyOrNull()

        @JvmStatic
        fun listToString(list: List<*>?): String? = joinToString(list)

        @JvmStatic
        fun stackTraceString(e: Throwable?): String? = stackTraceToString(e)

        /**
         * Never returns null.
         */
        @JvmStatic
        fun safeString(str: String?): String = str.orEmpty()

    }
}

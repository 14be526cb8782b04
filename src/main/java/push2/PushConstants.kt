/*
 * Holds a compile-time key string, inlined wherever it is referenced.
 */
package push2

object PushConstants {
    const val NOTIFICATION_OPTIONS_KEY = "gamebase.push.notification.options"
}

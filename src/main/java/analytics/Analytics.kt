package analytics

import app.jackpot.log.JackpotLogger

/**
 * The community SDK's event facade: each call becomes one jackpot event (its type, its name and
 * the given fields; fields without a value are left out), collected for the next batch send.
 */
object Analytics {

    @JvmStatic
    val instance: Analytics
        get() = this

    /**
     * With a key given twice, the last pair wins.
     */
    fun logEvent(event: JackpotLogger.JackpotEvent, vararg params: android.util.Pair<String, out Any?>) =
        recordEvent(event, params.associate { it.first to it.second })

    fun recordEvent(event: JackpotLogger.JackpotEvent, params: Map<String, Any?>) {
        val logger = JackpotLogger()
        logger.events["event_type"] = event.type.value
        logger.events["event_name"] = event.description
        // A param named event_type or event_name overwrites the value set above; null values are
        // dropped, never sent as null.
        for ((key, value) in params) {
            if (value != null) logger.events[key] = value
        }
        logger.send(JackpotLogger.SendType.COLLECT)
    }

    fun sendEvent(event: JackpotLogger.JackpotEvent, params: Map<String, Any?>) = recordEvent(event, params)

    fun log(event: JackpotLogger.JackpotEvent, params: Map<String, Any?> = emptyMap()) = recordEvent(event, params)

    fun track(event: JackpotLogger.JackpotEvent) = logEvent(event)

    fun logScreen(screen: JackpotLogger.JackpotEvent) = logEvent(screen)
}

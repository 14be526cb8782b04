package com.navercorp.nng.android.core.api.entity

/**
 * What the usage-log collector receives: the common params (service, user key, device ...) with
 * either a batch of stored events (logs) or one event sent at once (event).
 */
class JackpotBody private constructor(
    val params: Map<String, Any>,
    val logs: List<Map<String, Any>>?,
    val event: Map<String, Any>?
) {
    /**
     * A batch of stored events; event stays null.
     */
    constructor(params: Map<String, Any>, logs: List<Map<String, Any>>) : this(params, logs, null)

    /**
     * A single event sent at once; logs stays null, and the event itself may also be null.
     */
    constructor(params: Map<String, Any>, event: Map<String, Any>?) : this(params, null, event)
}

/*
 * Holds a process-wide list of event handlers and passes each message to all of them. The list is
 * copy-on-write, so it can be added to or removed from on any thread. Delivery runs in a launched
 * coroutine, so notifyAllHandlers returns before any handler has run.
 */
package com.pridalio.android.gamebase.event

import app.util.CoroutineLauncher
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

internal object GamebaseEventHandlerManager {

    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        CoroutineLauncher.launch("GamebaseEventHandlerManager.notify") {
            // Iterates a snapshot, so a handler may be added or removed while a notification is in
            // flight.
            handlers.forEach {
                // Each handler runs on the main thread, one after another in the order it was
                // added, because the coroutine waits for each switch to finish.
                withContext(Dispatchers.Main) {
                    it.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun removeAllHandlers() {
        // Empties the list by removing every element of a set snapshot taken from it.
        handlers.removeAll(handlers.toSet())
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        handlers.remove(handler)
    }

}

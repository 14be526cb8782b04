package com.pridalio.android.gamebase.event

import app.util.CoroutineLauncher
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object GamebaseEventHandlerManager {

    private val handlers = ArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        // Handlers run on Main one after another, in the order they were added, after the caller
        // has returned.
        CoroutineLauncher.launch("GamebaseEventHandlerManager.notify") {
            // Iterates the live list, so adding or removing a handler while a notification is in
            // flight can throw ConcurrentModificationException.
            handlers.forEach {
                withContext(Dispatchers.Main) {
                    it.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun removeAllHandlers() {
        // Removes every element the list holds, leaving it empty.
        handlers.removeAll(handlers.toSet())
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        handlers.remove(handler)
    }

}

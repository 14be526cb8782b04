package analytics

import app.callback.DataObserver
import app.util.StringUtil
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory
import com.pridalio.android.gamebase.observer.ObserverData
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Where the network, launching and heartbeat modules publish their events (ObserverData of type
 * "network", "launching", "heartbeat"); every observer added gets each one.
 */
object ObserverHub {
    /**
     * Copy-on-write: an observer may remove itself inside onData, and adding the same observer
     * twice keeps one entry.
     */
    private val observers = CopyOnWriteArraySet<DataObserver>()

    fun addObserver(observer: DataObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: DataObserver) {
        observers.remove(observer)
    }

    fun notifyObservers(data: ObserverData) {
        // Observers get the data on the caller's thread, before the game's handlers hear of it.
        observers.forEach { it.onData(data) }
        // The game hears of it too ("observer" + the type, e.g. "observerHeartbeat"), once the
        // type's handler is done (the heartbeat's ban alert is closed).
        ObservableActionHandlerFactory().createHandler(data).handle { message ->
            val category = "observer" + StringUtil.capitalize(message.type)
            GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage(category, JsonUtil.toJSONString(message.data)))
        }
    }
}

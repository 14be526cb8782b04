/*
 * Lets SDK modules hear when the app moves between foreground and background. initialize makes
 * this object the tracker's listener and then registers the tracker on the application. Each
 * change then goes first to the ForegroundListener set and then to the StateListener set, so an
 * object in both sets is told twice, through different methods. The copy-on-write sets let
 * listeners be added or removed during a dispatch without disturbing the loop in progress, and
 * adding the same listener twice keeps one entry.
 */
package analytics

import android.app.Application
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker
import com.pridalio.android.gamebase.base.AppStateMonitor
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's foreground/background dispatcher (not analytics, despite the name): it starts the
 * activity tracker once at SDK start and hands each change on to every listener the modules add.
 */
object AnalyticsModule : ActivityLifecycleTracker.ForegroundListener {
    private val listeners = CopyOnWriteArraySet<ActivityLifecycleTracker.ForegroundListener>()
    private val stateListeners = CopyOnWriteArraySet<AppStateMonitor.StateListener>()

    fun initialize(application: Application) {
        // The listener is set before the tracker is registered, so the tracker already has its
        // listener when it starts receiving lifecycle events.
        ActivityLifecycleTracker.setListener(this)
        ActivityLifecycleTracker.register(application)
    }

    fun addListener(listener: ActivityLifecycleTracker.ForegroundListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ActivityLifecycleTracker.ForegroundListener) {
        listeners.remove(listener)
    }

    /**
     * register and unregister are plain aliases of addListener and removeListener.
     */
    fun register(listener: ActivityLifecycleTracker.ForegroundListener) = addListener(listener)

    fun unregister(listener: ActivityLifecycleTracker.ForegroundListener) = removeListener(listener)

    fun addStateListener(listener: AppStateMonitor.StateListener) {
        stateListeners.add(listener)
    }

    override fun onEnterForeground() {
        listeners.forEach { it.onEnterForeground() }
        stateListeners.forEach { it.onForeground() }
    }

    override fun onEnterBackground() {
        listeners.forEach { it.onEnterBackground() }
        stateListeners.forEach { it.onBackground() }
    }
}

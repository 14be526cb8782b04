package com.pridalio.android.gamebase.solvalix

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.solvalix.view.SolvaLixView
import com.pridalio.android.gamebase.util.runOnUiThread
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The image-notice sessions: one per showImageNotices call, keyed by an increasing index, each
 * holding the game's close and event callbacks, the configuration and the notice view on screen.
 * Closing a session calls its close callback once and forgets it.
 */
internal object SolvaLixSession {
    class Session(
        val closeCallback: GamebaseCallback?,
        val eventCallback: GamebaseDataCallback<String>?
    ) {
        var configuration: SolvaLixConfiguration = SolvaLixConfiguration.newBuilder().build()
        var view: SolvaLixView? = null
    }

    /** The index of the latest session, which is the one on screen. */
    val sessionIndexCounter = AtomicLong(0)

    val sessionInstances = ConcurrentHashMap<Long, Session>()

    /**
     * A second call with the same index replaces the earlier session, with its configuration and
     * view.
     */
    fun registerCallbacks(index: Long, closeCallback: GamebaseCallback?, eventCallback: GamebaseDataCallback<String>?) {
        sessionInstances[index] = Session(closeCallback, eventCallback)
    }

    /** Keeps [configuration] (the default one when null) for the session and returns it. */
    fun configurationFor(index: Long, configuration: SolvaLixConfiguration?): SolvaLixConfiguration {
        // The configuration is returned even when no session has this index; it is then not
        // stored.
        val conf = configuration ?: SolvaLixConfiguration.newBuilder().build()
        sessionInstances[index]?.configuration = conf
        return conf
    }

    /**
     * A closed or unknown session yields a fresh default configuration, never null.
     */
    fun findConfiguration(index: Long): SolvaLixConfiguration =
        sessionInstances[index]?.configuration ?: SolvaLixConfiguration.newBuilder().build()

    fun register(index: Long, view: SolvaLixView) {
        // Does nothing when the session is already closed, so a late view is not kept.
        sessionInstances[index]?.view = view
    }

    fun findView(index: Long): SolvaLixView? = sessionInstances[index]?.view

    /** The game's event callback of the session: it gets the scheme of a clicked notice. */
    fun getCallback(index: Long): GamebaseDataCallback<String>? = sessionInstances[index]?.eventCallback

    /** Every notice of the session was closed by the user. */
    fun finishSession(index: Long) = closeSession(index, null)

    fun closeSession(index: Long, exception: GamebaseException?) {
        // The atomic remove makes the close callback run at most once, even when two closes race.
        val session = sessionInstances.remove(index) ?: return
        // Runs at once when already on the main thread, else later, after this returns.
        runOnUiThread { session.closeCallback?.onCallback(exception) }
    }
}

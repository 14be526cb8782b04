/*
 * Sends a heartbeat over the web socket every two minutes while the app is in the foreground and a
 * token with both userId and accessToken is held, and forwards selected server result codes to
 * observers. Auth token updates and foreground or background callbacks drive start() and stop().
 * startSchedule launches a coroutine that first waits out the rest of the interval since the last
 * heartbeat and then loops requestHeartbeat. Each response goes to onHeartbeatResponse, which
 * turns some result codes into ObserverData for the ObserverHub and for the registered
 * DataObserver listeners. A non-null heartbeatJob is the only running flag, so a restart needs
 * stop() before start().
 */
package com.pridalio.android.gamebase

import android.util.Log
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker.ForegroundListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.observer.ObserverData
import listener.ForegroundListener as AuthTokenListener
import app.util.CoroutineLauncher
import app.util.StringUtil
import request.HeartbeatRequest
import analytics.AnalyticsModule
import analytics.ObserverHub
import analytics.SessionErrorHandler
import app.validation.ArgumentChecks
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import gamebase.websocket.ApiResponse
import app.callback.BaseObserver
import app.callback.DataObserver
import java.util.concurrent.CopyOnWriteArraySet

class GamebaseHeartbeat(
    private val gamebaseWebSocket: GamebaseWebSocket,
    private val observerManager: ObserverHub,
) : ForegroundListener, AuthTokenListener {
    /**
     * A non-null value means a schedule is running, and isStarted reads this field.
     */
    private var heartbeatJob: Job? = null
    /**
     * Holds the epoch millis of the last request sent. A value of 0 makes the next schedule fire
     * at once, because the elapsed time then exceeds the interval and the delay clamps to 0.
     */
    private var lastHeartbeatTime: Long = 0
    private var authToken: AuthToken? = null
    private var sessionKey: String? = null
    private var sessionExtra: String? = null
    /**
     * Ignores duplicate listeners, and lets listeners be added or removed while notifyListeners
     * iterates.
     */
    private val listeners = CopyOnWriteArraySet<BaseObserver>()

    init {
        Logger.v("GamebaseHeartbeat", "init()")
        // Starting from 0 makes the first heartbeat go out without waiting.
        resetLastHeartbeatTime()
        if (isStarted) {
            stop()
        }
    }

    /**
     * Only DataObserver listeners receive data. Other BaseObserver listeners are kept but skipped.
     */
    private fun notifyListeners(data: ObserverData) {
        listeners
            .filterIsInstance<DataObserver>()
            .forEach { it.onData(data) }
    }

    private fun stopSchedule() {
        Logger.d("GamebaseHeartbeat", "stopSchedule()")
        // Cancelling ends the loop at its next delay. Setting the job to null is what lets start()
        // launch a new one.
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private val isStarted: Boolean
        get() = heartbeatJob != null

    override fun onEnterForeground() {
        Logger.d("GamebaseHeartbeat", "onEnterForeground()")
        start()
    }

    override fun onEnterBackground() {
        Logger.d("GamebaseHeartbeat", "onEnterBackground()")
        stop()
    }

    /**
     * Undoes the AnalyticsModule registration made in startSchedule.
     */
    fun cleanUp() {
        Logger.v("GamebaseHeartbeat", "cleanUp()")
        stop()
        AnalyticsModule.unregister(this)
    }

    /**
     * Stops when the token lacks userId or accessToken, or when the key is null. If the heartbeat
     * is running and the access token changed (compared ignoring case), it restarts with a reset
     * time so the new token is sent at once. Otherwise start() does nothing while a schedule is
     * running.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, key: String?, extra: String?) {
        val prevToken = this.authToken?.accessToken
        this.authToken = authToken
        sessionKey = key
        sessionExtra = extra

        if (!isTokenValid(this.authToken) || sessionKey == null) {
            stop()
            return
        }

        val currToken = this.authToken?.accessToken
        if (isStarted && !currToken.equals(prevToken, ignoreCase = true)) {
            stop()
            resetLastHeartbeatTime()
        }
        start()
    }

    /**
     * The session key is not checked here, so a schedule can run without one, and requestHeartbeat
     * then only logs.
     */
    private fun isTokenValid(auth: AuthToken?): Boolean = auth?.userId != null && auth.accessToken != null

    fun addListener(listener: BaseObserver) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseObserver) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Does nothing while a schedule is running or when the token has no userId or accessToken.
     */
    fun start() {
        if (isStarted) {
            Logger.v("GamebaseHeartbeat", "start(): Already started.")
            return
        }
        Logger.d("GamebaseHeartbeat", "start()")
        if (!isTokenValid(authToken)) {
            Logger.d("GamebaseHeartbeat", "Login is required.")
            return
        }
        startSchedule()
    }

    fun stop() {
        Logger.d("GamebaseHeartbeat", "stop()")
        stopSchedule()
    }

    private fun startSchedule() {
        Logger.d("GamebaseHeartbeat", "startSchedule()")
        AnalyticsModule.register(this)
        val now = System.currentTimeMillis()
        val elapsed = now - lastHeartbeatTime
        // For example, a heartbeat 30 s ago gives 200 + (120000 − 30000) = 90200 ms. One 150 s ago
        // gives a negative value, which is clamped to 0.
        val initialDelay = 200L + (HEARTBEAT_INTERVAL_MS - elapsed)
        val clampedDelay = if (initialDelay < 0) 0L else initialDelay
        heartbeatJob = CoroutineLauncher.launch("startHeartbeatSchedule") {
            delay(clampedDelay)
            // The loop runs until the job is cancelled, which takes effect at a delay.
            while (true) {
                requestHeartbeat()
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    private fun requestHeartbeat() {
        Logger.d("GamebaseHeartbeat", "requestHeartbeat()")
        val auth = authToken
        val userId = auth?.userId
        val accessToken = authToken?.accessToken
        val sessionKey = sessionKey
        // If any of the three values is missing, nothing is sent and lastHeartbeatTime stays
        // unchanged.
        if (userId == null || accessToken == null || sessionKey == null) {
            Logger.d("GamebaseHeartbeat", "Login is required.")
        } else {
            // A missing extra is sent as an empty string.
            val extra = sessionExtra ?: ""
            val request = HeartbeatRequest(userId, accessToken, sessionKey, extra)
            gamebaseWebSocket.request(request) { _, response, exception ->
                onHeartbeatResponse(exception, response)
            }
            // The time is recorded when the request is sent, not when the response arrives.
            lastHeartbeatTime = System.currentTimeMillis()
        }
    }

    private fun onHeartbeatResponse(exception: GamebaseException?, response: ApiResponse?) {
        // Socket errors are only logged. Observers are not notified.
        if (exception != null) {
            Logger.v("GamebaseHeartbeat", "Request heartbeat socket error: " + Log.getStackTraceString(exception))
            return
        }

        ArgumentChecks.assertNotNull(response, "response")
        response!!
        if (response.isSuccessful) {
            Logger.v("GamebaseHeartbeat", "Request heartbeat successful.")
        } else {
            Logger.v("GamebaseHeartbeat", "Request heartbeat failed (" + response.resultMessage + ")")
        }

        // The code starts as a client error code built from resultCode. For -4010204 it is sent
        // with no message, and for -4010205 it is sent with a localized message, or a fixed
        // English text if the lookup throws. For -4010003 the response goes to
        // SessionErrorHandler, and any other code, success included, becomes -1.
        val errorCode = response.resultCode
        var code = GamebaseError.newClientErrorCode(errorCode, "")
        var message: String? = null

        when (errorCode) {
            -4010204 -> {
                // Notified with the client error code below.
            }

            -4010205 -> {
                message = try {
                    val locale = GamebaseSystemInfo.getInstance()
                    locale.gamebaseLanguage.getLocalizedStringValue("ban_user_message")
                } catch (ignored: Exception) {
                    "YOU ARE BANNED USER."
                }
            }

            -4010003 -> {
                SessionErrorHandler.handle(response)
                return  // Don't notify observers for session errors.
            }

            else -> {
                code = -1
            }
        }

        // -1 means nothing is notified. The hub is notified first, then the local listeners, and a
        // message is attached only when it is non-empty.
        if (code != -1) {
            val builder = ObserverData.Builder("heartbeat").setCode(code)
            if (!StringUtil.isEmpty(message)) {
                builder.setMessage(message)
            }
            val data = builder.build()
            observerManager.notifyObservers(data)
            notifyListeners(data)
        }
    }

    private fun resetLastHeartbeatTime() {
        lastHeartbeatTime = 0
    }

    companion object {
        /**
         * Two minutes between heartbeats, which also sets the wait before the first one.
         */
        private const val HEARTBEAT_INTERVAL_MS: Long = 120000
    }
}

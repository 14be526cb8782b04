/*
 * Polls launching status on a fixed interval from a coroutine and forwards each successful result
 * to an optional listener. startSchedule runs one loop that waits before every request, and
 * stopSchedule cancels that loop and permits a restart.
 */
package com.pridalio.android.gamebase.launching

import client.LaunchingClient
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener
import app.util.CoroutineLauncher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Periodically polls launching status and forwards updates to a listener.
 */
class LaunchingScheduler(
    private val launchingClient: LaunchingClient,
    private val intervalMillis: Long
) {

    private var statusListener: LaunchingStatusUpdateListener? = null
    private var scheduleJob: Job? = null

    private fun requestLaunchingStatus() {
        Logger.d(TAG, "requestGetLaunchingStatus()")
        launchingClient.getLaunchingStatus { status, error ->
            onLaunchingStatusResult(status, error)
        }
    }

    private fun onLaunchingStatusResult(status: LaunchingStatus?, error: GamebaseException?) {
        // Results that carry an error or lack a status are dropped, so the listener only ever sees
        // successful statuses.
        if (status == null || error != null) {
            return
        }
        notifyStatusListener(status)
    }

    private fun notifyStatusListener(status: LaunchingStatus) {
        statusListener?.onUpdate(status)
    }

    fun setStatusListener(listener: LaunchingStatusUpdateListener?) {
        statusListener = listener
    }

    /**
     * Starts periodic polling.
     */
    fun startSchedule() {
        // A non-null job means a loop is already running, and a second call would otherwise start
        // a duplicate poller.
        if (scheduleJob != null) {
            Logger.v(TAG, "startSchedule(): Already started")
            return
        }

        Logger.d(TAG, "startSchedule()")

        scheduleJob = CoroutineLauncher.launch("startLaunchingSchedule") {
            while (true) {
                // The delay comes before the request, so with intervalMillis 30000 the first
                // request goes out 30 seconds after start.
                delay(intervalMillis)
                requestLaunchingStatus()
            }
        }
    }

    fun stopSchedule() {
        Logger.d(TAG, "stopSchedule()")
        scheduleJob?.cancel()
        // Clearing the reference lets a later startSchedule call launch a fresh loop.
        scheduleJob = null
    }

    companion object {
        private const val TAG = "LaunchingScheduler"
    }
}

package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told of each log the game sent through Gamebase.Logger: sent, filtered out, saved to be sent
 * later, or failed.
 */
interface LoggerListener {
    fun onSuccess(logEntry: LogEntry)

    fun onFilter(logEntry: LogEntry, logFilter: LogFilter)

    fun onSave(logEntry: LogEntry)

    fun onError(logEntry: LogEntry, exception: GamebaseException)
}

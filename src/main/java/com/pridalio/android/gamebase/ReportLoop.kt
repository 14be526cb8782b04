package com.pridalio.android.gamebase

import kotlinx.coroutines.delay

// Waits one interval at a time until the async initialization is no longer in time, then runs the runnable.
internal suspend fun GamebaseInternalReport.reportLoop(interval: Long, max: Long, runnable: Runnable) {
    // Delays before the first check, so the runnable waits at least one interval.
    delay(interval)
    while (true) {
        startTime += interval
        if (!isAsyncInitializing(initStatus.get(), startTime, max)) {
            break
        }
        delay(interval)
    }
    runnable.run()
}

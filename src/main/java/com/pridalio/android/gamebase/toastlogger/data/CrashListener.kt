package com.pridalio.android.gamebase.toastlogger.data

/** Asked for the user fields each time a crash report is built. */
fun interface CrashListener {
    fun getUserFields(): Map<String, Any>
}

package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper

/** Runs [block] on the main thread: at once when already there, else posted to the main looper. */
fun runOnUiThread(block: () -> Unit) {
    // Inline on the main thread, so the block runs before this returns; otherwise it runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}

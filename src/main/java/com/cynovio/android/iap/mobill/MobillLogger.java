package com.cynovio.android.iap.mobill;

import android.util.Log;

/**
 * Debug log of the Mobill requests and replies.
 */
class MobillLogger {
    static void log(String tag, String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(tag, String.valueOf(message));
    }
}

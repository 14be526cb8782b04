package com.pridalio.android.gamebase.solvalix

import android.graphics.Color

/**
 * How image notices are shown: the colour laid behind the notices, how long a notice page may take
 * to load before the notices close with error 6901, and whether a custom click scheme closes them.
 */
class SolvaLixConfiguration private constructor(
    val backgroundColor: Int,
    val timeoutMs: Long,
    val isAutoCloseByCustomScheme: Boolean
) {
    /**
     * Every built configuration auto-closes on a custom scheme click, since build always passes
     * true.
     */
    class Builder {
        /**
         * Half-transparent black: alpha 128 of 255 over the game.
         */
        private var backgroundColor: Int = Color.argb(128, 0, 0, 0)
        private var timeoutMs: Long = DEFAULT_TIMEOUT_MS

        fun setBackgroundColor(color: Int): Builder = apply { backgroundColor = color }

        /** A timeout of 0 or less keeps the default. */
        fun setTimeout(timeoutMs: Long): Builder = apply { if (timeoutMs > 0) this.timeoutMs = timeoutMs }

        fun build(): SolvaLixConfiguration = SolvaLixConfiguration(backgroundColor, timeoutMs, true)
    }

    companion object {
        const val DEFAULT_TIMEOUT_MS = 5000L

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

package com.pridalio.android.gamebase

/**
 * Delivers the resolved contact URL to the callback.
 */
internal class GamebaseContactRequestContactURLInternalClosure1x5(
    private val callback: GamebaseDataCallback<String>,
    private val url: String
) : () -> Unit {
    /**
     * Always reports success: the URL with a null error.
     */
    override fun invoke() {
        callback.onCallback(url, null)
    }
}

package com.navercorp.nng.android.sdk

/** What the game hears from the lounge: shown, closed, and in-game menu links from banners. */
interface NNGCallbackListener {
    fun onSdkDidLoaded()
    fun onSdkDidUnloaded()
    /**
     * Receives the menu code that a banner's in-game link names.
     */
    fun onCallInGameMenuCode(inGameMenuCode: String)
}

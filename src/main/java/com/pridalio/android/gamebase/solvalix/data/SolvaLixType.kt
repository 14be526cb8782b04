package com.pridalio.android.gamebase.solvalix.data

/** The two ways image notices are shown: one popup per page, or one rolling view of all pages. */
enum class SolvaLixType {
    /**
     * POPUP is the default type of SolvaLixInfo.
     */
    POPUP,
    ROLLING
}

package com.pridalio.android.gamebase.protocol

/**
 * What gamebase://opencontact does with the contact URL (its "type" query value, looked up by
 * name): load it in the calling web view, open it in a new web view, or in the browser.
 */
enum class OpenContactSchemeType {
    /**
     * Lower case because the query value is looked up by exact, case-sensitive name.
     */
    loadurl,
    showwebview,
    openbrowser
}

package com.pridalio.android.gamebase.webview

/**
 * Action for back press on WebView.
 */
enum class BackPressAction(private val value: Int) {
    /**
     * Ignore back press.
     */
    IGNORE(0),

    /**
     * Go back if WebView has a previous page. Else close.
     */
    GO_BACK_OR_CLOSE(1),

    /**
     * Always close.
     */
    ALWAYS_CLOSE(2);

    /**
     * Returns the fixed integer code for this action; values are 0, 1 and 2 in declaration order.
     */
    fun getValue(): Int {
        return value
    }
}

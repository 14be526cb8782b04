/*
 * Names three page kinds: banner, web view and unknown.
 */
package app.ui.dialog

internal enum class PageType {
    BANNER,
    WEBVIEW,
    UNKNOWN;

    companion object
}

package com.pridalio.android.gamebase.webview

/**
 * 플로팅 닫기 버튼의 위치.
 *
 * @see [WebViewPopupConfiguration.Builder.setFloatingCloseButtonPosition]
 */
enum class WebViewPopupFloatingCloseButtonPosition {
    /**
     * Popup 의 윗부분 중앙에 표시됩니다.
     */
    TOP_CENTER,
    /**
     * Popup 의 윗부분 왼쪽에 표시됩니다.
     */
    TOP_LEFT,
    /**
     * Popup 의 윗부분 오른쪽에 표시됩니다.
     */
    TOP_RIGHT,
    /**
     * Popup 의 아랫부분 중앙에 표시됩니다.
     */
    BOTTOM_CENTER,
    /**
     * Popup 의 아랫부분 왼쪽에 표시됩니다.
     */
    BOTTOM_LEFT,
    /**
     * Popup 의 아랫부분 오른쪽에 표시됩니다.
     */
    BOTTOM_RIGHT,
    /**
     * Popup 의 왼쪽 부분 윗부분에 표시됩니다.
     */
    LEFT_TOP,
    /**
     * Popup 의 왼쪽 부분 중앙에 표시됩니다.
     */
    LEFT_CENTER,
    /**
     * Popup 의 왼쪽 부분 아랫부분에 표시됩니다.
     */
    LEFT_BOTTOM,
    /**
     * Popup 의 오른쪽 부분 윗부분에 표시됩니다.
     */
    RIGHT_TOP,
    /**
     * Popup 의 오른쪽 부분 중앙에 표시됩니다.
     */
    RIGHT_CENTER,
    /**
     * Popup 의 오른쪽 부분 아랫부분에 표시됩니다.
     */
    RIGHT_BOTTOM,
}

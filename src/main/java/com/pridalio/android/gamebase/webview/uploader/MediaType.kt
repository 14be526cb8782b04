package com.pridalio.android.gamebase.webview.uploader

/**
 * Media 파일 종류
 */
enum class MediaType {
    /**
     * Declared media kinds; the ordinal follows the listed order.
     */
    IMAGE, VIDEO, AUDIO
}

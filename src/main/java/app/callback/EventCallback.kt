package app.callback

/**
 * 이벤트 콜백
 */
interface EventCallback {
    /**
     * T is chosen per call; implementations receive events of any type.
     */
    fun <T> onEvent(event: T)
}

package app.callback

/**
 * 값을 전달받는 콜백
 */
interface ValueCallback2 {
    /**
     * T is chosen per call, so any value type is accepted unchecked.
     */
    fun <T> onValue(value: T)
}

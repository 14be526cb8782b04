/*
 * Holds connect, read and write timeouts in milliseconds plus preload load and save flags, with a
 * shared default.
 */
package config

class TimeoutConfig(
        val connectTimeoutMillis: Long,
        val readTimeoutMillis: Long,
        val writeTimeoutMillis: Long,
        retryOnConnectionFailure: Boolean,
        val isLoadForPreload: Boolean,
        val isSaveForPreload: Boolean) {
    companion object {
        private const val DEFAULT_CONNECT_TIMEOUT: Long = 20 * 1000 // 20s
        private const val DEFAULT_READ_TIMEOUT: Long = 20 * 1000 // 20s
        private const val DEFAULT_WRITE_TIMEOUT: Long = 20 * 1000 // 20s

        /**
         * Every timeout is 20000 ms, retry is passed as true, and both preload flags are false.
         */
        @JvmField
        val DEFAULT = TimeoutConfig(
                DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, DEFAULT_WRITE_TIMEOUT, true,
                false, false)
    }
}

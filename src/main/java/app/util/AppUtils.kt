package app.util

import android.content.Context

object AppUtils {

    private const val TEST_PACKAGE_SUFFIX = ".test"

    /**
     * Runs the action unless the app is an instrumentation test package (its name ends in
     * ".test"), whose deliberate misuse should not be reported.
     */
    @JvmStatic
    fun runIfNotTestPackage(context: Context?, action: Runnable) {
        // A null context or package name counts as not a test package, so the action runs.
        if (context?.packageName?.endsWith(TEST_PACKAGE_SUFFIX) == true) {
            return
        }
        action.run()
    }

    /**
     * Map.getOrDefault for API levels below 24.
     */
    @JvmStatic
    fun <K, V> getOrDefault(map: Map<K, V>, key: K, defaultValue: V?): V? =
        if (map.containsKey(key)) map[key] else defaultValue
}

/*
 * Holds a process-wide JackpotLogDb with the SQLite helper and the lock that insert tasks
 * synchronize on; getInstance creates it lazily on the first call, using the given Context.
 */
package app.jackpot.db

import android.content.Context
import app.log2.Logger2

/**
 * Sql Lite 구현체
 */
class JackpotLogDb {
    lateinit var dbHelper: JackpotLogDbHelper
    val columns = arrayOf("_id", "log", "status", "create_at")

    /**
     * InsertLogTask synchronizes on this monitor, so inserts through one instance never overlap.
     */
    val lock = Any()

    companion object {
        var instance: JackpotLogDb? = null
        val logger = Logger2.LoggerFactory.getLogger("JackpotLogRealmDao")

        fun getInstance(context: Context): JackpotLogDb {
            var current = instance
            if (current == null) {
                current = synchronized(this) {
                    val created = JackpotLogDb()
                    instance = created
                    created.dbHelper = JackpotLogDbHelper(context)
                    created
                }
            }
            return current
        }
    }
}

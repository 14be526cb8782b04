/*
 * Creates the SQLite store for the jackpot log table and hands it out to callers; a version change
 * goes through onUpgrade.
 */
package app.jackpot.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the jackpot log database: one table of stored events (JSON in "log") that the collect
 * job sends and then deletes.
 */
class JackpotLogDbHelper(context: Context) : SQLiteOpenHelper(context, "jackpotlog.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE jackpotlog_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, status TEXT, create_at INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table with every stored row and rebuilds it through
        // onCreate, so logs not yet sent are lost.
        db.execSQL("DROP TABLE IF EXISTS jackpotlog_table")
        onCreate(db)
    }
}

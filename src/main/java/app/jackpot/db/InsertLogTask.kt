/*
 * Writes one log entry into the jackpotlog_table SQLite table on an AsyncTask background thread.
 * The entry is stored as JSON with status "0" and the current time in milliseconds. The write
 * holds the lock of the JackpotLogDb passed in, so tasks sharing one owner insert one at a time.
 */
package app.jackpot.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import json.JsonHelper

@SuppressLint("StaticFieldLeak")
class InsertLogTask(
    val owner: JackpotLogDb,
    val logData: Map<String, *>?
) :
    AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        synchronized(owner.lock) {
            val db: SQLiteDatabase = owner.dbHelper.writableDatabase

            // 삽입할 데이터를 ContentValues 객체로 생성
            val values = ContentValues()
            values.put("log", JsonHelper.gson.toJson(logData))
            values.put("status", "0")
            values.put("create_at", System.currentTimeMillis())


            // 테이블에 데이터 삽입
            val result = db.insert("jackpotlog_table", null, values)

            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise; either way
            // the result is also logged at debug level below.
            if (result == -1L) {
                JackpotLogDb.logger.error(String.format("Ream DB Error from %s", "insertLog"))
            }
            JackpotLogDb.logger.debug("jackpotdb insert data: result=" + result + ", log=" + JsonHelper.gson.toJson(logData))

            // 데이터베이스 연결 닫기
            db.close()
        }
        return null
    }
}

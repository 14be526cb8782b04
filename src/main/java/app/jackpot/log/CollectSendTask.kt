/*
 * Runnable that uploads every stored Jackpot log row in one batch. sendLogs reads all rows newest
 * first under the database lock, marks each one with status 1 and parses its JSON into a map. The
 * maps go to the sender in one batch. The success callback then deletes the rows with status 1 and
 * reports createdAt to the listener. A response code of 2 or more triggers one re-run of sendLogs
 * before the marked rows are deleted regardless of the second result.
 */
package app.jackpot.log

import android.content.ContentValues
import android.database.Cursor
import app.jackpot.JackpotSendListener
import app.jackpot.JackpotSender
import app.jackpot.db.JackpotLogDb
import app.jackpot.db.LogMapToken
import app.log2.Logger2 as Logger
import json.JsonHelper
import java.lang.reflect.Type

class CollectSendTask(
  val createdAt: Long,
  val sender: JackpotSender,
  val listener: JackpotSendListener
) :
  Runnable {

  /**
   * Counts re-sends of the batch; at most one happens before the rows are dropped.
   */
  private var retryCount = 0
  private val logger = Logger.create("JackpotLogCollectSendTask")

  fun sendLogs() {
    val db = JackpotLogDb.getInstance(sender.context)
    val lm: MutableList<Map<String, Any>> = ArrayList()
    var cursor: Cursor?
    var idxId: Int
    var idxLog: Int
    var id: Int
    var log: String?
    synchronized(
        db.lock,
        {
          val readableDatabase = db.dbHelper.readableDatabase
          val writableDatabase = db.dbHelper.writableDatabase
          // Rows are read newest first because of the "create_at DESC" ordering.
          cursor = readableDatabase.query("jackpotlog_table", db.columns, null, null, null, null, "create_at DESC")
          while (cursor!!.moveToNext()) {
            idxId = cursor!!.getColumnIndexOrThrow("_id")
            idxLog = cursor!!.getColumnIndexOrThrow("log")
            id = cursor!!.getInt(idxId)
            log = cursor!!.getString(idxLog)
            JackpotLogDb.logger.debug("jackpotdb selectSendingLogs select data: _id=$id, log=$log")
            val cv = ContentValues()
            // Status 1 marks the row as part of this batch; the delete after sending removes only
            // rows carrying this mark.
            cv.put("status", 1)
            writableDatabase.update("jackpotlog_table", cv, "_id LIKE ?", arrayOf(id.toString()))

            val token = LogMapToken()
            val lt: Type = token.type
            lm.add(JsonHelper.gson.fromJson(log, lt) as Map<String, Any>)
          }
          cursor!!.close()
          readableDatabase.close()
          writableDatabase.close()
          Unit
        }
    )

    // With no stored rows the listener is still given createdAt, so the caller is not left
    // waiting.
    if (lm.isEmpty()) {
      logger.debug("JackpotLog Size = 0")
      listener.accept(createdAt)
      return
    }

    sender.sendBatch(lm, fun(it) {
      // Example: code 0 or 1 deletes the rows at once. Code 2 on the first try re-runs sendLogs,
      // which re-reads and re-marks the rows. Whatever code the second try returns, the marked
      // rows are then deleted.
      if (it.code < 2 || retryCount >= 1) {
        val db = JackpotLogDb.getInstance(sender.context)
        var count: Int
        synchronized(
            db.lock,
            {
              val writableDatabase = db.dbHelper.writableDatabase
              count = writableDatabase.delete("jackpotlog_table", "status LIKE ?", arrayOf("1"))
              JackpotLogDb.logger.debug("jackpotdb deleteSendingLogs delete rows: $count")
              writableDatabase.close()
            }
        )
        // The reset gives a later run of this same task object one retry again.
        retryCount = 0
        listener.accept(createdAt)
      } else {
        logger.warn("Jackpot retry::%s(%s):%s", sender.commonParams()["device_id"] ?: "Unknown", it.code, it.message)
        retryCount += 1
        sendLogs()
      }
    }, fun(ex) {
      logger.warn("Jackpot onError:%s(%s)", sender.commonParams()["device_id"] ?: "Unknown", ex.message)
    })
  }

  override fun run() {
    sendLogs()
  }
}

/*
 * Runnable that sends one event map straight to the sender. It retries once on response code 2
 * and, when the call fails with an error, saves the events to the local log database.
 */
package app.jackpot.log

import app.jackpot.JackpotRuntime
import app.jackpot.JackpotSender
import app.jackpot.db.InsertLogTask
import app.jackpot.db.JackpotLogDb
import app.log2.Logger2 as Logger

class DirectSendTask(
  val events: Map<String, Any>,
  val sender: JackpotSender
) :
  Runnable {

  private var retryCount = 0
  private val logger = Logger.create("JackpotLogDirectSendTask")

  fun sendEvents() {
    logger.debug("send call start")
    sender.send(events, fun(it) {
      // Code 1 ends the task. Codes other than 1 and 2 are dropped without a retry.
      if (it.code == 1) return
      if (it.code == 2) {
        // After one retry, a second code 2 is dropped and the events are not stored.
        if (retryCount < 1) {
          logger.debug("Jackpot retry::%s(%s):%s", sender.commonParams()["device_id"] ?: "Unknown", it.code, it.message)
          retryCount += 1
          sendEvents()
        }
      }
    }, fun(ex) {
      logger.debug("send call onErrors")
      logger.debug("Jackpot onError:JackpotLogDirectSendTask:%s(%s)::saveLogToDb", sender.commonParams()["device_id"] ?: "Unknown", ex.message)
      // Keep the events in the local database when sending fails
      val db = JackpotLogDb.getInstance(JackpotRuntime.sender().context)
      InsertLogTask(db, events).execute()
    })
  }

  override fun run() {
    sendEvents()
  }
}

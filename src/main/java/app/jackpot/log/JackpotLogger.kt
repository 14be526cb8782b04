/*
 * Builds one Jackpot event as a map and dispatches it. send stamps the event time and any extra
 * data once. In REAL mode with COLLECT on SDK 21 or later, it stores the event in the local
 * database and at intervals schedules a job to upload stored logs. Every other case submits a
 * DirectSendTask to the shared executor.
 */
package app.jackpot.log

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Build
import app.config.ApiConfig
import app.jackpot.JackpotRuntime
import app.jackpot.db.InsertLogTask
import app.jackpot.db.JackpotLogDb
import app.log2.Logger2 as Logger
import com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService
import java.util.concurrent.Executors

open class JackpotLogger {
  interface JackpotEvent {
    val name: String
    val description: String
    val type: EventType
  }

  enum class EventType(val value: String) {
    SCENE_ENTER("scene_enter"),
    CLICK("click"),
    EXPOSURE("exposure"),
    OCCUR("occur"),
    PERFORM("perform"),
    POSTBACK("postback"),
    SEARCH("search"),
    CREATE("create")
  }

  /**
   * Guards the one-time stamping, so calling send again keeps the first event_time.
   */
  var sent = false
  var finished = false
  var events = mutableMapOf<String, Any>()
  var extra = mutableMapOf<String, Any>()

  /**
   * sendType only matters in REAL mode; other modes always send directly.
   */
  fun send(sendType: SendType) {
    if (!sent) {
      events["event_time"] = System.currentTimeMillis()
      if (extra.isNotEmpty()) {
        events["extra"] = extra
      }
      sent = true
    }
    val events = try {
      this.events
    } catch (err: Exception) {
      log.error(err)
      null
    }
    if (events!!.isNotEmpty()) {
      try {
        val apiMode = ApiConfig.apiMode
        when (apiMode) {
          ApiConfig.ApiMode.REAL -> {
            if (sendType == SendType.COLLECT && Build.VERSION.SDK_INT >= 21) {
              val sender = JackpotRuntime.sender()
              val db = JackpotLogDb.getInstance(sender.context)
              val execute = InsertLogTask(db, events)
              execute.execute()
              // Example, starting from 0: the first six collected events raise collectCount to 6.
              // The seventh sees 6 > 5, resets it to 0 and schedules the upload job.
              if (JackpotRuntime.collectCount > 5) {
                JackpotRuntime.collectCount = 0
                try {
                  val context = JackpotRuntime.sender().context
                  // Any failure while scheduling is only logged, because the event is already
                  // saved in the database.
                  val scheduler = context.getSystemService("jobscheduler") as JobScheduler
                  val componentName = ComponentName(
                      context,
                      JackpotLogCollectJobService::class.java
                  )
                  // The job only needs some network connection before it can run.
                  val jobInfo = JobInfo.Builder(2001, componentName)
                      .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                      .build()
                  scheduler.schedule(jobInfo)
                } catch (th: Throwable) {
                  JackpotRuntime.logger.error(th)
                }
              } else {
                JackpotRuntime.collectCount += 1
              }
            } else {
              // A shut-down executor is replaced by a new single-thread one, so submit is not
              // rejected.
              if (JackpotRuntime.executor.isShutdown || JackpotRuntime.executor.isTerminated) {
                val executorService = Executors.newSingleThreadExecutor()
                JackpotRuntime.executor = executorService
              }
              val sender2 = JackpotRuntime.sender()
              JackpotRuntime.executor.submit(DirectSendTask(events, sender2))
            }
          }
          else -> {
            if (JackpotRuntime.executor.isShutdown || JackpotRuntime.executor.isTerminated) {
              val executorService2 = Executors.newSingleThreadExecutor()
              JackpotRuntime.executor = executorService2
            }
            val sender3 = JackpotRuntime.sender()
            JackpotRuntime.executor.submit(DirectSendTask(events, sender3))
          }
        }
      } catch (e2: Exception) {
        JackpotRuntime.logger.error(e2)
      }
    }

    // Set even when events were empty or dispatching threw.
    finished = true
  }

  enum class SendType {
    COLLECT, DIRECT
  }

  companion object {
    @JvmField
    val log: Logger = Logger.create("JackpotLog")
  }
}

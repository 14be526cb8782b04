/*
 * Sends collected Jackpot logs on a single-thread executor, one send at a time. A start that
 * arrives while a send is active only adds a placeholder to the wait queue. When a send completes,
 * the next one starts if a placeholder is waiting; otherwise the executor shuts down and the job
 * is finished.
 */
package com.navercorp.nng.android.core.jackpot

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import app.jackpot.log.CollectSendTask
import app.jackpot.JackpotRuntime
import app.jackpot.JackpotSendListener
import app.log2.Logger2 as Logger
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *
 * 현재 진행중인 전송 작업이 존재하는경우
 * sendTask 가 null 일경우에만 신규작업을 생성할수 있다.
 * 전송작업이 종료되는 시점에 sendTask 는 null 이되며, 대기중인 jobParams 는 해당시점에 작업을 시작한다.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JackpotLogCollectJobService : JobService(), JackpotSendListener {
    private val logger = Logger.factory.create("JackpotLogCollectJobService")

    /**
     * Recreated in startSendTask after a shutdown, because a shut-down executor rejects new
     * submissions.
     */
    private var workExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Only the number of entries matters here, since each PendingJob carries no data.
     */
    private val waitQueue: Queue<PendingJob> = ConcurrentLinkedQueue()

    inner class PendingJob

    private var jobParams: JobParameters? = null

    private var sendTask: CollectSendTask? = null

    override fun onStartJob(params: JobParameters): Boolean {
        // Overwritten on every start, so jobFinished later reports the most recent params.
        jobParams = params
        if (sendTask == null) {
            startSendTask()
        } else {
            waitQueue.add(PendingJob())
            logger.debug("JackpotLog add SendWaitQueue. size=%s", waitQueue.size)
        }

        // The send runs on the work executor; jobFinished reports its end.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        logger.debug("JackpotLog stop by system.")

        sendTask = null
        workExecutor.shutdown()

        // Returning false asks the scheduler not to reschedule; shutdown lets an already submitted
        // task run but takes no new ones.
        return false
    }

    private fun startSendTask() {
        logger.debug("JackpotLog start SendTask.")

        // The current time in milliseconds becomes this task's key.
        val taskKey = System.currentTimeMillis()
        val sendTask = CollectSendTask(taskKey, JackpotRuntime.jackpotLogSender, this)

        if (workExecutor.isShutdown || workExecutor.isTerminated) {
            workExecutor = Executors.newSingleThreadExecutor()
        }

        workExecutor.submit(sendTask)
        // While sendTask is non-null, later onStartJob calls queue up instead of starting a send.
        this.sendTask = sendTask
    }

    override fun accept(key: Long) {
        logger.debug("JackpotLog Send Completed. Task key=%s,SendWaitQueue Size=%s ", key, waitQueue.size)

        // Each poll removes one waiting start, so two queued starts lead to two more sends before
        // the service stops.
        if ((waitQueue.isEmpty() || waitQueue.poll() == null)) {
            stopSendService()
        } else {
            startSendTask()
        }
    }

    private fun stopSendService() {
        logger.debug("JackpotLog stop SendService.")

        sendTask = null
        workExecutor.shutdown()
        // false tells the scheduler not to reschedule this job.
        jobFinished(jobParams, false)
    }
}

package com.navercorp.nng.android.sdk.upload

import android.app.Service
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.feed.PhotoRepository
import app.log2.Logger2
import app.posting.task.FeedPostTask
import app.posting.task.PhotoUploadTask
import app.posting.task.PostingTask
import app.util2.ToastUtil
import res.R
import sdk.posting.PostingResult
import sdk.posting.model.BasePostingData
import sdk.posting.model.PostingData
import sdk.posting.model.PostingPhase

/**
 * Posts a written feed step by step: its photos are uploaded first, then the text is written
 * with their addresses. Started with the posting in the extra "postingData"; the end is broadcast
 * as "navergame.sdk.posting.<STATUS>" (SUCCESS, FAIL, CANCEL) with the posting in the same extra
 * (and "message" on a failure). What the steps report is handled on the main thread.
 */
class NNGStepwiseTaskService : Service() {
    private val logger = Logger2.factory.create("NNGStepwiseTaskService")
    private var steps: List<PostingTask> = emptyList()
    /**
     * Index of the running step. It starts at -1 so that runNextStep's pre-increment begins at 0.
     */
    private var current = -1
    /**
     * Holds the latest start id. stopSelf(startId) stops the service only if no newer start has
     * arrived since.
     */
    private var startId = 0
    private val main = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        val data = intent?.getParcelableExtra<BasePostingData>(EXTRA_POSTING_DATA)
        // Without posting data there is nothing to do. The service stops at once and, being not
        // sticky, is not restarted.
        if (data == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // Every start rebuilds the steps: photo upload first, then the feed write that needs the
        // photo addresses.
        steps = listOf(PhotoUploadTask(this, PostingPhase.PHOTO), FeedPostTask(this, PostingPhase.DONE))
        current = -1
        runNextStep(data)
        return START_NOT_STICKY
    }

    /** Runs the next step that has work for the posting; with none left the posting failed. */
    private fun runNextStep(data: PostingData) {
        // Steps whose accept() returns false are skipped; the index keeps moving past them.
        while (++current < steps.size) {
            val step = steps[current]
            if (step.accept(data)) {
                logger.debug("posting step %s", step.phase)
                // The phase is set before the step starts, so later results can be checked against
                // it.
                data.phase = step.phase
                step.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
                return
            }
        }
        onStepError(data, getString(R.string.nng_posting_nothing_to_post))
    }

    /** A step finished a part of its work; the photo step is done once no photo is left. */
    fun onStepComplete(data: PostingData?): Unit = onMain {
        // Results that arrive after a cancel or failure are dropped, since both set the phase to
        // CANCEL.
        if (data == null || data.phase == PostingPhase.CANCEL) return@onMain
        // While photos remain in the photo phase, each finished upload waits for the rest before
        // the next step runs.
        if (data is PhotoRepository && data.phase == PostingPhase.PHOTO && data.photoContents.isNotEmpty()) return@onMain
        runNextStep(data)
    }

    /** A step failed: the posting stops (late results of its other uploads are ignored). */
    fun onStepError(data: PostingData?, message: String?): Unit = onMain {
        // Only the first error is reported; later ones find CANCEL and return.
        if (data == null || data.phase == PostingPhase.CANCEL) return@onMain
        // The phase is marked before finishing, so step results still in flight are ignored.
        data.phase = PostingPhase.CANCEL
        logger.warn("posting failed: %s", message)
        finish(data, PostingResult.Status.FAIL, message)
    }

    fun onStepCancel(data: PostingData?): Unit = onMain {
        if (data == null) return@onMain
        data.phase = PostingPhase.CANCEL
        finish(data, PostingResult.Status.CANCEL, null)
    }

    private fun finish(data: PostingData, status: PostingResult.Status, message: String?) {
        val result = PostingResult()
        result.data = data as? BasePostingData
        result.status = status
        result.message = message
        // The action ends with the status's string form, for example "navergame.sdk.posting.FAIL".
        val intent = Intent(String.format("navergame.sdk.posting.%s", status))
        intent.putExtra(EXTRA_POSTING_DATA, data)
        intent.putExtra(EXTRA_MESSAGE, message)
        baseContext.sendBroadcast(intent)
        notifyResult(result)
        // The service stops last, after the broadcast and the toast.
        onPostingDone(data)
    }

    /** Tells the user how the posting ended. */
    fun notifyResult(result: PostingResult) {
        val text = when (result.status) {
            PostingResult.Status.SUCCESS -> getString(R.string.nng_posting_success)
            // A failure shows the step's own message when it has one.
            PostingResult.Status.FAIL -> result.message ?: getString(R.string.nng_posting_fail)
            PostingResult.Status.CANCEL -> getString(R.string.nng_posting_cancel)
        }
        ToastUtil.showToast(text)
    }

    fun onPostingDone(data: PostingData?) {
        logger.debug("posting done: %s", data?.phase)
        // The step list is cleared, so a late start begins from a fresh list.
        steps = emptyList()
        stopSelf(startId)
    }

    private fun onMain(block: () -> Unit) {
        // Runs inline on the main thread and posts otherwise, so step callbacks from worker
        // threads change state only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    companion object {
        const val EXTRA_POSTING_DATA = "postingData"
        const val EXTRA_MESSAGE = "message"
    }
}

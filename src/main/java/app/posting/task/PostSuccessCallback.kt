/*
 * On a successful feed write, hands the response to the posting data. When a task service and data
 * exist, it builds a SUCCESS PostingResult, broadcasts an intent whose action ends with that
 * status and carries the data as "postingData", and notifies the service. onPostingDone is called
 * only once the data's phase is DONE.
 */
package app.posting.task

import android.content.Intent
import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse
import app.feed.FeedWriteListener as StepPostCompleteDataAware
import sdk.posting.PostingResult
import sdk.posting.model.BasePostingData
import sdk.posting.model.PostingPhase

/**
 * 텍스트 엔티티 전송 요청
 * (write text entity)
 */
class PostSuccessCallback(val task: FeedPostTask) : DefaultApiCallback<FeedWriteResponse>() {
    override fun onComplete(response: FeedWriteResponse) {
        (task.data as StepPostCompleteDataAware).onFeedWritten(response)
        val service = task.taskService
        if (service != null) {
            val data = task.data
            if (data != null) {
                val result = PostingResult()
                result.data = data as BasePostingData
                result.status = PostingResult.Status.SUCCESS
                // With status SUCCESS the action becomes navergame.sdk.posting.SUCCESS.
                val intent = Intent(String.format("navergame.sdk.posting.%s", result.status))
                intent.putExtra("postingData", data)
                service.baseContext.sendBroadcast(intent)
                service.notifyResult(result)
                if (data.phase == PostingPhase.DONE) {
                    service.onPostingDone(data)
                }
            }
        }
    }
}

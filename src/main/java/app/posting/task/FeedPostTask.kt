/*
 * Posting step that sends the feed text. accept keeps the posting data only if it carries a feed
 * write parameter and is not cancelled; doInBackground then enqueues the writeFeed call for the
 * NNG service id. The outcome arrives asynchronously through PostSuccessCallback or
 * PostErrorCallback, which report to the task service, while doInBackground returns the data
 * unchanged.
 */
package app.posting.task

import api.ApiClientFactory
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import app.feed.FeedWriteParamProvider as StepApiDataAware
import sdk.posting.model.PostingData
import sdk.posting.model.PostingPhase
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import service.FeedApi

/**
 * 텍스트 타스크
 */
class FeedPostTask(parentService: NNGStepwiseTaskService, postingPhase: PostingPhase) :
    PostingTask(parentService, postingPhase) {
    lateinit var apiAware: StepApiDataAware

    override fun accept(data: PostingData?): Boolean {
        this.data = data
        if (data !is StepApiDataAware) {
            return false
        }
        apiAware = data
        // The data is rejected when no feed parameter is set or the phase is CANCEL; the phase is
        // compared by identity.
        return if (apiAware.feedWriteParam == null) {
            false
        } else this.data.phase !== PostingPhase.CANCEL
    }

    protected override fun doInBackground(vararg params: PostingData?): PostingData {
        val param = apiAware.feedWriteParam
        val store = SdkState.store
        val service = ApiClientFactory.instance.createService(FeedApi)
        val call =
            service.writeFeed(store.getService(ServiceType.NNG).id, param)
        if (call != null) {
            call.enqueueWithProcessor(PostSuccessCallback(this), PostErrorCallback(this))
        }
        return data
    }

    override fun onCancel() {}

}

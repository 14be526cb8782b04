package sdk.posting

import sdk.posting.model.BasePostingData

/** How a posting ended; the status names the broadcast "navergame.sdk.posting.<STATUS>". */
class PostingResult {
    var data: BasePostingData? = null
    /**
     * Starts as SUCCESS until another status is set.
     */
    var status: Status = Status.SUCCESS
    var message: String? = null

    enum class Status {
        SUCCESS, FAIL, CANCEL
    }
}

package sdk.posting.model

/**
 * Where a posting stands: READY before its first step, PHOTO while its photos upload, DONE while
 * its last step (the text) is written, CANCEL once it was cancelled or failed (late results of its
 * other steps are then ignored).
 */
enum class PostingPhase {
    /**
     * READY, PHOTO and DONE follow the order of the steps; CANCEL stands outside that order.
     */
    READY, PHOTO, DONE, CANCEL
}

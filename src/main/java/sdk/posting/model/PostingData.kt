package sdk.posting.model

import android.os.Parcelable

/** A posting as its steps see it; it travels in intents and broadcasts, so it is Parcelable. */
interface PostingData : Parcelable {
    /**
     * A var, so each step can move the posting's phase on in place.
     */
    var phase: PostingPhase
}

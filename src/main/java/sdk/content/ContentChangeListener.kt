package sdk.content

import android.net.Uri

/** Told of a change under an observed content Uri (e.g. a new image in the media store). */
interface ContentChangeListener {
    /**
     * Receives the Uri that changed.
     */
    fun onContentChanged(uri: Uri)
}

/*
 * Forwards content changes to a ContentChangeListener, on the given handler's thread, or on a
 * binder thread when the handler is null.
 */
package observer

import sdk.content.ContentChangeListener
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

class ContentChangeObserver(
    val listener: ContentChangeListener,
    handler: Handler?,
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // Changes reported without a Uri are dropped.
        uri?.let { listener.onContentChanged(it) }
    }
}

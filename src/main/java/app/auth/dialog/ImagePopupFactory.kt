package app.auth.dialog

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import app.ui.writing.WritingFragment

/**
 * Creates a [WritingFragment] popup filled with the given title, body and image (none when the feed list's write
 * button opens it).
 */
class ImagePopupFactory(
    private val activity: Activity,
    private val title: String,
    private val body: String,
    private val imageUri: Uri?
) : Function1<Dialog, WritingFragment> {
    override fun invoke(dialog: Dialog): WritingFragment {
        // The dialog argument is unused. Each call returns a new fragment already filled with
        // title, body and image.
        val fragment = WritingFragment(activity)
        fragment.setTitle(title)
        fragment.setBody(body)
        fragment.setImageUri(imageUri)
        return fragment
    }
}

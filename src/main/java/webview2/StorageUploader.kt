/*
 * Document-picker uploader. upload starts ACTION_OPEN_DOCUMENT using the chooser's accepted MIME
 * types and multi-select mode, and onActivityResult hands the picked URIs back to the web
 * callback. Callers must route the activity result here along with that callback; permission
 * results are ignored.
 */
package webview2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.webview.getAcceptMimeTypes
import app.webview.getFileChooserUris
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.FileUploader

class StorageUploader(
    context: Context,
    uploadListener: WebViewActivity.ActionCallback,
    onShowPermissionError: WebViewActivity.UrlCallback
) :
    FileUploader(context, uploadListener, onShowPermissionError) {
    companion object {
        /**
         * Request code that ties upload's launch to onActivityResult; any other code is ignored
         * there.
         */
        private const val RESULT_CODE = 38601
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, callback: ValueCallback<Array<Uri>>?) {
        when (requestCode) {
            RESULT_CODE -> {
                // A cancel or a missing intent passes null, so the pending chooser callback is
                // still answered, and the listener fires in both cases.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val resultUris = getFileChooserUris(intent.clipData, resultCode, intent)
                    callback?.onReceiveValue(resultUris)
                } else {
                    callback?.onReceiveValue(null)
                }
                uploadListener.onTriggered()
            }
        }
    }

    override fun upload(activity: Activity, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        Logger.d("FileUploader", "StorageUploader.upload()")
        val acceptedTypes = getAcceptMimeTypes(params)
        val hasMultipleFiles = params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE

        val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type lets EXTRA_MIME_TYPES narrow the choice; when there are no
            // accepted types, any file can be picked.
            type = "*/*"
            if (acceptedTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptedTypes.toTypedArray())
            }
            if (hasMultipleFiles) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        activity.startActivityForResult(fileIntent, RESULT_CODE)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Do nothing
    }
}

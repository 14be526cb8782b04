/*
 * Picks the file uploader for a web file chooser request. Null params fall back to storage,
 * capture requests go to the camera, media-only accept types go to the media uploader, and
 * everything else goes to storage.
 */
package webview2

import android.content.Context
import android.webkit.WebChromeClient
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

class FileUploaderFactory {
    companion object {
        fun createUploader(
            context: Context,
            params: WebChromeClient.FileChooserParams?,
            uploadListener: WebViewActivity.ActionCallback,
            onShowPermissionError: WebViewActivity.UrlCallback
        ): FileUploader {
            if (params == null) {
                return StorageUploader(context, uploadListener, onShowPermissionError)
            }

            return when {
                params.isCaptureEnabled -> {
                    CameraCaptureUploader(context, uploadListener, onShowPermissionError)
                }
                MediaTypeChecker.isMediaOnly(params.acceptTypes) -> {
                    MediaUploader(context, uploadListener, onShowPermissionError)
                }
                else -> StorageUploader(context, uploadListener, onShowPermissionError)
            }
        }
    }
}
